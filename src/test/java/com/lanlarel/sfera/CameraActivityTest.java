/*
 * Drives the camera screen under Robolectric with two fake cameras, an orientation sensor, an
 * accelerometer, a GPS provider and a microphone that plays a tone. setUp fixes the settings and
 * empties the storage directory. start launches the activity and plays the surface callbacks by
 * hand, giving the camera a single preview size. turn sends one orientation reading and one
 * preview frame, and turnRound repeats it until recording ends. The tests press buttons, wait on
 * the main looper for dialogs by their message, and check the activity's fields and the saved
 * file; start must run before turn, tiltTo or any use of activity.
 */
package com.lanlarel.sfera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/** The camera screen, started as the app starts it, with Robolectric's camera, sensors, GPS and microphone. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private Application app;
	private SensorManager sensors;
	/**
	 * Created once per test instance and registered with the sensor manager in setUp, so turn and
	 * tiltTo can address their events to these exact sensors.
	 */
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;
	/**
	 * Sensor timestamps in nanoseconds; each event adds 20000000 (20 ms), so every reading is
	 * later than the one before.
	 */
	private long time;
	/**
	 * One NV21 preview frame at 640x480: 307200 luma bytes plus half as many chroma bytes, 460800
	 * in all.
	 */
	private final byte[] frame = new byte[640 * 480 * 3 / 2];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Defaults for every test: quality 1, with sound and GPS off; a test that needs sound or
		// GPS switches it on before calling start.
		AppSettings.initialize(app);
		AppSettings.getInstance().setQuality(app, 1);
		AppSettings.getInstance().setSoundRecordingEnabled(app, false);
		AppSettings.getInstance().setGpsLocationEnabled(app, false);
		// Mounted storage keeps the shutter off the "No SD card" path, which only the last test
		// takes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deletes files left by earlier tests, so output names start again from the plain title.
		// listFiles returns null when the directory is absent, and the loop guard allows for that;
		// only direct children are removed.
		File[] old = new File(DeviceUtils.storageDir).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// Registers camera ids 0 and 1 with facing equal to the id (back, then front) and a sensor
		// orientation of 90. The light test relies on there being two cameras.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
		// "sensor" is the value of Context.SENSOR_SERVICE.
		sensors = (SensorManager) app.getSystemService("sensor");
		shadowOf(sensors).addSensor(orientation);
		shadowOf(sensors).addSensor(accelerometer);
		// The permission and the enabled provider let the location path run once a test turns the
		// GPS setting on.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// a 440 Hz tone at the pace of a microphone
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each read fills the buffer with a sine of amplitude 8000 at 44100 samples per
			// second, starting from phase 0 every time. It then sleeps for as long as those
			// samples would take to record, e.g. 4410 samples sleep 100 ms; with integer division,
			// fewer than 45 samples sleep 0 ms.
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buf[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
				sleep(size * 1000 / 44100);
				return size;
			}
		});
		// A repeating 0..255 ramp, since (byte) i wraps every 256 bytes.
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) i;
	}

	private org.robolectric.shadows.ShadowLocationManager location() {
		// "location" is the value of Context.LOCATION_SERVICE.
		return shadowOf((LocationManager) app.getSystemService("location"));
	}

	/** The activity as HomeActivity starts it, with a camera whose only preview size is this one. */
	private void start(int width, int height) {
		Intent intent = new Intent(app, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setup() runs create, start, postCreate, resume and visible in that order.
		controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		activity = controller.get();
		// Robolectric creates no real surface, so surfaceCreated is called by hand first; that is
		// what gives the view its camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(activity.cameraView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The parameters are changed only after surfaceCreated has opened the camera. The preview
		// size list is reinitialised, so the size added here is the one on offer.
		Camera.Parameters parameters = activity.cameraView.camera.getParameters();
		// With a torch mode available, the light button can toggle the flash.
		shadowOf(parameters).setSupportedFlashModes("off", "torch");
		shadowOf(parameters).initSupportedPreviewSizes();
		shadowOf(parameters).addSupportedPreviewSize(width, height);
		activity.cameraView.camera.setParameters(parameters);
		// surfaceChanged comes after setParameters, so the activity sees the single preview size;
		// 480x640 is a portrait surface.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceChanged(holder, 0, 480, 640);
	}

	/** The phone held upright at this azimuth; a preview frame follows when one was asked for. */
	private void turn(float azimuth) {
		// While a writer exists and reports no capacity, waits up to 500 × 20 ms (about 10 s)
		// before the next frame is sent.
		for (int i = 0; activity.writer != null && !activity.writer.hasCapacity() && i < 500; i++)
			sleep(20);
		time += 20000000L;
		// Pitch -90 is the phone held upright. The azimuth is taken mod 360, so turn(363) sends 3.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
			.setValues(new float[] { azimuth % 360, -90, 0 }).setTimestamp(time).build());
		// The frame goes to whatever preview callback is set. Clearing the one-shot callback
		// afterwards means the next turn delivers a frame only if the activity has asked for one
		// again.
		shadowOf(activity.cameraView.camera).invokePreviewCallback(frame);
		activity.cameraView.camera.setOneShotPreviewCallback(null);
		// Runs the work posted to the main thread by the sensor and frame handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns round until the frames are all taken. */
	private void turnRound() {
		// Steps of 3 degrees, so 120 steps make one full turn; the cap of 400 steps (1200 degrees)
		// makes the assertion fail rather than loop forever.
		for (int step = 0; activity.recording && step < 400; step++)
			turn(step * 3);
		assertFalse(activity.recording);
	}

	/** The accelerometer reading of the phone held upright (0) or on its side (270). */
	private void tiltTo(int degrees) {
		// Gravity of 9.8 m/s² along y when upright, along x when on its side.
		float[] values = degrees == 0 ? new float[] { 0, 9.8f, 0 } : new float[] { 9.8f, 0, 0 };
		time += 20000000L;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
			.setValues(values).setTimestamp(time).build());
	}

	private AlertDialog awaitDialog(String message) {
		// Polls up to 1000 times, 20 ms apart (about 20 s). It idles the main looper each time so
		// posted dialogs appear, and matches only the latest dialog, on its exact message.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString()))
				return dialog;
			sleep(20);
		}
		// fail throws, so the return below is never reached.
		fail("no dialog: " + message);
		return null;
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			// An interrupt only ends the wait early.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	private void assertStandby() {
		assertNull(activity.writer);
		assertFalse(activity.recording || activity.saving);
		assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
		assertEquals(View.INVISIBLE, activity.stopButton.getVisibility());
		assertEquals("Standby", activity.statusText.getText().toString());
	}

	@Test
	public void shutterRecordsSixtyFramesWithSoundAndWatchNowOpensViewer() throws Exception {
		// Sound is switched on before start, like the other settings.
		AppSettings.getInstance().setSoundRecordingEnabled(app, true);
		start(640, 480);
		new File(DeviceUtils.storageDir).mkdirs();
		// An existing untitled.sfera makes the next output untitled-1.sfera.
		new File(DeviceUtils.storageDir + "untitled.sfera").createNewFile();
		activity.shutterButton.performClick();
		String path = activity.writer.getOutputPath();
		assertEquals(DeviceUtils.storageDir + "untitled-1.sfera", path);
		turnRound();
		// The positive button on "Saved" opens the viewer on the new file.
		press(awaitDialog("Saved"), DialogInterface.BUTTON_POSITIVE);
		assertStandby();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(path, viewer.getStringExtra("filePath"));
		SferaFile file = new SferaFile(path, null, 0, 15);
		assertEquals(60, file.getFrames().length);
		assertEquals(360, file.getWidth());
		assertEquals(480, file.getHeight());
		// Without GPS the file has no flag 2; with sound on it has flag 4. The edit test in the
		// gallery shows these two flags being cleared.
		assertFalse(file.hasFlag(2));
		assertTrue(file.hasFlag(4));
		assertEquals(44100, file.getSampleRate());
		byte[] audio = file.getDecodedAudio();
		int loudest = 0;
		// Reads little-endian 16-bit samples: the low byte is masked, the high byte shifted and
		// sign-kept. A peak above 4000 of the tone's 8000 shows the sound survived encoding.
		for (int i = 0; i + 1 < audio.length; i += 2)
			loudest = Math.max(loudest, Math.abs((short) ((audio[i] & 0xff) | (audio[i + 1] << 8))));
		assertTrue("sound recorded: " + loudest, loudest > 4000);
	}

	@Test
	public void saveWaitsForLocationThenStoresItAndLaterStaysOnCamera() throws Exception {
		AppSettings.getInstance().setGpsLocationEnabled(app, true);
		start(640, 480);
		activity.shutterButton.performClick();
		String path = activity.writer.getOutputPath();
		turnRound();
		// With GPS on and no fix yet, the save waits behind this dialog and saving stays false.
		AlertDialog wait = awaitDialog("Waiting for the location");
		assertFalse(activity.saving);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.0);
		// The simulated fix reaches the listener once the looper idles; the waiting dialog then
		// closes and the save goes ahead.
		location().simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		// The negative button on "Saved" stays on the camera, so no activity is started.
		press(awaitDialog("Saved"), DialogInterface.BUTTON_NEGATIVE);
		assertStandby();
		assertNull(shadowOf(activity).getNextStartedActivity());
		SferaFile file = new SferaFile(path, null, 0, 15);
		assertEquals(60, file.getFrames().length);
		assertEquals(37.5, file.getLatitude(), 0);
		assertEquals(127.0, file.getLongitude(), 0);
		assertFalse(file.hasFlag(4));
		// a second capture turned the same way ends after one turn too
		activity.shutterButton.performClick();
		path = activity.writer.getOutputPath();
		turnRound();
		// Skipping here lets the save finish without a fix.
		press(awaitDialog("Waiting for the location"), DialogInterface.BUTTON_POSITIVE);
		awaitDialog("Saved");
		assertEquals(60, new SferaFile(path, null, 0, 15).getFrames().length);
	}

	@Test
	public void skipLocationSavesWithoutIt() throws Exception {
		AppSettings.getInstance().setGpsLocationEnabled(app, true);
		start(640, 480);
		activity.shutterButton.performClick();
		String path = activity.writer.getOutputPath();
		turnRound();
		// The positive button on the waiting dialog skips the location, so the file has no flag 2.
		press(awaitDialog("Waiting for the location"), DialogInterface.BUTTON_POSITIVE);
		awaitDialog("Saved");
		SferaFile file = new SferaFile(path, null, 0, 15);
		assertEquals(60, file.getFrames().length);
		assertFalse(file.hasFlag(2));
	}

	@Test
	public void stopAndBroadcastPauseThenReturnResumesAndQuitResets() {
		start(640, 480);
		activity.shutterButton.performClick();
		// Ten frames at 0 to 27 degrees; pending is counted after them.
		for (int step = 0; step < 10; step++)
			turn(step * 3);
		int pending = activity.writer.getPendingFrames();
		// Stop pauses recording, so turn(40) must not change the pending count.
		activity.stopButton.performClick();
		assertFalse(activity.recording);
		turn(40);
		assertEquals(pending, activity.writer.getPendingFrames());
		// The positive button on "Stop recording?" resumes; turn(45) then takes exactly one more
		// frame.
		press(awaitDialog("Stop recording?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.recording);
		turn(45);
		assertEquals(pending - 1, activity.writer.getPendingFrames());
		String path = activity.writer.getOutputPath();
		// screen off: the receiver presses stop
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.recording);
		press(awaitDialog("Stop recording?"), DialogInterface.BUTTON_NEGATIVE);
		assertStandby();
		assertFalse(new File(path).exists());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void topBarWhileRecordingAsksThenQuitGoesWherePressed() {
		start(640, 480);
		activity.shutterButton.performClick();
		turn(0);
		View gallery = activity.findViewById(R.id.top_btn_gallery);
		// A top-bar button pauses and asks first. Resuming starts nothing; quitting drops the
		// writer, opens the gallery and finishes the camera.
		gallery.performClick();
		assertFalse(activity.recording);
		press(awaitDialog("Stop recording?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.recording);
		assertNull(shadowOf(activity).getNextStartedActivity());
		gallery.performClick();
		press(awaitDialog("Stop recording?"), DialogInterface.BUTTON_NEGATIVE);
		assertNull(activity.writer);
		assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lockLightFocusAndOrientation() {
		start(640, 480);
		Camera camera = activity.cameraView.camera;
		// light: shown with two cameras and a torch; toggles the torch
		assertEquals(View.VISIBLE, activity.lightButton.getVisibility());
		activity.lightButton.performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals("Light off", activity.lightButton.getText().toString());
		activity.lightButton.performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals("Light on", activity.lightButton.getText().toString());
		// tap to focus
		activity.cameraView.performClick();
		// A tap on the preview requests autofocus.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// lock: the level guide shows, the marker at the next reading; unlock hides them
		activity.lockButton.performClick();
		assertEquals("Unlock", activity.lockButton.getText().toString());
		assertEquals(View.VISIBLE, activity.overlay.getVisibility());
		assertEquals(View.INVISIBLE, activity.lightButton.getVisibility());
		// The marker appears only once the next orientation reading arrives.
		turn(0);
		assertEquals(View.VISIBLE, activity.focusIndicator.getVisibility());
		activity.lockButton.performClick();
		assertEquals("Lock", activity.lockButton.getText().toString());
		assertEquals(View.INVISIBLE, activity.overlay.getVisibility());
		assertEquals(View.INVISIBLE, activity.focusIndicator.getVisibility());
		assertEquals(View.VISIBLE, activity.lightButton.getVisibility());
		// on its side: landscape, preview unturned, no bottom bar; upright again: portrait
		tiltTo(270);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(0, shadowOf(camera).getDisplayOrientation());
		assertEquals(View.GONE, activity.bottomBar.getVisibility());
		// the screen turns to landscape: the same activity, its views as they were
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// assertSame checks that the change keeps the same activity instance, with its views
		// unchanged.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertEquals(0, shadowOf(camera).getDisplayOrientation());
		assertEquals(View.GONE, activity.bottomBar.getVisibility());
		tiltTo(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Upright again, the preview turns by 90, the orientation given to both cameras in setUp.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
	}

	@Test
	public void noSdCardAndFailedSaveShowTheirDialogsAndStayInStandby() {
		// Removed storage makes the shutter show "No SD card"; the neutral button dismisses it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(640, 480);
		activity.shutterButton.performClick();
		press(awaitDialog("No SD card"), DialogInterface.BUTTON_NEUTRAL);
		assertStandby();
		// a preview too large for the encoder's frame buffer: save result 2
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A second activity is started with an oversized preview. The failed save must leave
		// standby with the saving indicator hidden.
		start(65536, 49152);
		activity.shutterButton.performClick();
		press(awaitDialog("Saving failed"), DialogInterface.BUTTON_NEUTRAL);
		assertStandby();
		assertEquals(View.INVISIBLE, activity.savingIndicator.getVisibility());
	}
}
