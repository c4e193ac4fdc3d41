package com.lanlarel.sfera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private Application app;
	private SensorManager sensors;
	private Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private CameraActivity activity;
	private long time;
	private final byte[] frame = new byte[640 * 480 * 3 / 2];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSettings.initialize(app);
		AppSettings.getInstance().setQuality(app, 1);
		AppSettings.getInstance().setSoundRecordingEnabled(app, true);
		AppSettings.getInstance().setGpsLocationEnabled(app, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
		sensors = (SensorManager) app.getSystemService("sensor");
		shadowOf(sensors).addSensor(orientation);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService("location")).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// a 440 Hz tone at the pace of a microphone
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buf[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
				sleep(size * 1000 / 44100);
				return size;
			}
		});
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) i;
	}

	private void start() {
		Intent intent = new Intent(app, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(activity.cameraView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Camera.Parameters parameters = activity.cameraView.camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes("off", "torch");
		activity.cameraView.camera.setParameters(parameters);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceChanged(holder, 0, 480, 640);
	}

	/** The phone held upright at this azimuth; a frame follows when one was asked for. */
	private void turn(float azimuth) {
		for (int i = 0; activity.writer != null && !activity.writer.hasCapacity() && i < 500; i++)
			sleep(20);
		time += 20000000L;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
			.setValues(new float[] { azimuth % 360, -90, 0 }).setTimestamp(time).build());
		shadowOf(activity.cameraView.camera).invokePreviewCallback(frame);
		activity.cameraView.camera.setOneShotPreviewCallback(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shutter, then a turn until the 60 frames are taken. */
	private void capture() {
		activity.shutterButton.performClick();
		assertTrue(activity.recording);
		for (int i = 0; i < 12; i++)
			turn(30);
		for (int step = 0; activity.recording && step < 400; step++)
			turn(30 + step * 3);
		assertFalse(activity.recording);
	}

	private AlertDialog awaitDialog(String message) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString()))
				return dialog;
			sleep(20);
		}
		fail("no dialog: " + message);
		return null;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	private SferaFile read(String path) throws Exception {
		return new SferaFile(new FileInputStream(path), 1 | 2 | 4 | 8, 0);
	}

	@Test
	public void captureSavesSixtyFramesWithSoundAndLocation() throws Exception {
		AppSettings.getInstance().setGpsLocationEnabled(app, true);
		start();
		activity.shutterButton.performClick();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.5);
		location.setLongitude(127.0);
		shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(location);
		String path = activity.writer.getOutputPath();
		for (int step = 0; activity.recording && step < 400; step++)
		{	turn(step * 3);
			if (step % 20 == 0) System.out.println("DBG " + System.currentTimeMillis() % 100000 + " step " + step + " elapsed " + activity.elapsed + " turns " + activity.turns + " last " + activity.lastAngle + " pending " + activity.writer.getPendingFrames() + " queued " + activity.writer.encodedFrames.size());
		}
		assertFalse(activity.recording);
		AlertDialog dialog = awaitDialog("Saved");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(path, viewer.getStringExtra("filePath"));
		SferaFile file = read(path);
		assertEquals(60, file.getFrames().length);
		assertEquals(37.5, file.getLatitude(), 0);
		assertEquals(127.0, file.getLongitude(), 0);
		assertEquals(44100, file.getSampleRate());
		assertTrue(file.getDecodedAudio().length > 0);
	}
}
