package com.lanlarel.sfera;

import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview of CameraActivity. The camera is open while the surface exists; during a
 * capture the view hands its callback the preview frames asked for with takePicture()
 * (PreviewFrameListener), the sound (blocks read from an AudioRecord on a thread of its own) and
 * the GPS position (LocationUpdateListener).
 */
final class CameraContentView extends SurfaceView implements SurfaceHolder.Callback, Runnable, Handler.Callback {

	// Capture states (getCameraState)
	private static final int STANDBY = 0;
	private static final int CAPTURING = 1;
	private static final int PAUSED = 2;
	private static final int LOCATING = 3;

	RecorderCallback callback;
	LocationManager locationManager;
	Camera camera;

	private int state;
	private boolean locked;
	private int sourceWidth, sourceHeight;
	private int sampleRate;
	/**
	 * Written on the main thread and read by the recording thread, hence volatile. The recording
	 * loop ends once this no longer names that thread.
	 */
	private volatile Thread audioThread;
	private final Handler handler;
	private final PreviewFrameListener previewListener;
	private final LocationUpdateListener locationListener;

	public CameraContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Push buffers are needed for a camera preview on older Android versions; newer ones
		// ignore this setting.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Sound blocks from the recording thread are posted here, so handleMessage and the
		// callback run on the main thread.
		handler = new Handler(Looper.getMainLooper(), this);
		previewListener = new PreviewFrameListener(this);
		locationListener = new LocationUpdateListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera stays open for the life of the surface and is released in surfaceDestroyed.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// With no preview display the camera is given up; surfaceChanged and surfaceDestroyed
			// then return at once.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		// The preview must be stopped before its size can change.
		camera.stopPreview();

		// the smallest preview that holds a 480x360 frame, else the camera's own
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = null;
		for (Camera.Size s : parameters.getSupportedPreviewSizes())
			if (s.width >= 480 && s.height >= 360 && (size == null || s.width * s.height < size.width * size.height))
				size = s;
		if (size == null)
			size = parameters.getPreviewSize();
		parameters.setPreviewSize(size.width, size.height);
		camera.setParameters(parameters);
		// This is the frame size the callback receives.
		sourceWidth = size.width;
		sourceHeight = size.height;

		camera.setDisplayOrientation(locked ? 0 : 90);
		camera.startPreview();
		// Reported only once the preview runs, and again on every surface change.
		callback.onStart();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null)
			return;
		camera.stopPreview();
		camera.release();
		camera = null;
		callback.onStop();
	}

	/** Preview frame size, as the camera delivers it (NV21, landscape). */
	final int getSourceWidth() {
		return sourceWidth;
	}

	final int getSourceHeight() {
		return sourceHeight;
	}

	/**
	 * The orientation code for SferaFileWriter.decodeCameraPreviewImageData: 0 = the frames stay
	 * landscape as delivered, 1 = they are turned by 90 degrees (portrait preview).
	 */
	final int getFrameOrientation() {
		return locked ? 0 : 1;
	}

	/**
	 * The sample rate the sound recorder uses: the file's rate at the chosen quality when the
	 * device records at it, else 44100 Hz (the rate every device has).
	 */
	final int getRecordSampleRate() {
		// Quality 1 records at 44100 Hz, any other quality at 22050. getMinBufferSize is negative
		// for a rate the device can't record.
		sampleRate = AppSettings.getInstance().getQuality() == 1 ? 44100 : 22050;
		if (AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) <= 0)
			sampleRate = 44100;
		return sampleRate;
	}

	/** Locks the preview to the camera's landscape (true) or turns it for portrait (false). */
	final void setLocked(boolean locked) {
		this.locked = locked;
		if (camera != null)
			camera.setDisplayOrientation(locked ? 0 : 90);
	}

	final int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	final int getCameraState() {
		return state;
	}

	final boolean hasFlash() {
		if (camera == null)
			return false;
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	final boolean isLightOn() {
		return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
	}

	final void toggleLight() {
		// Needs an open camera.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(isLightOn() ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	final void focus() {
		if (camera != null)
			camera.autoFocus(null);
	}

	/** Starts a capture: sound recording when asked, and location updates when the file waits for them. */
	final void setCaptureParams(boolean sound, boolean waitForLocation) {
		state = CAPTURING;
		// Cleared first, so a location manager from an earlier capture isn't stopped again at the
		// end of this one.
		locationManager = null;
		if (waitForLocation) {
			locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			// With 0 ms and 0 m, every GPS fix is reported.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		if (sound) {
			// The thread records at sampleRate, so getRecordSampleRate must have been called
			// before this.
			audioThread = new Thread(this);
			audioThread.start();
		}
	}

	/** Asks for the next preview frame; false while no capture runs. */
	final boolean takePicture() {
		if (state != CAPTURING || camera == null)
			return false;
		// One-shot: each call yields a single frame, and the next frame has to be asked for again.
		camera.setOneShotPreviewCallback(previewListener);
		return true;
	}

	/** Pauses the capture (the stop button's question is open). */
	final void cancelCapture() {
		// While paused no frames are given and handleMessage drops the sound blocks, but the
		// recorder keeps running.
		state = PAUSED;
	}

	final void resumeCapture() {
		state = CAPTURING;
	}

	/**
	 * Ends the capture's frames and sound. true: back to standby, the location too; false: the
	 * file still waits for the location.
	 */
	final void setCaptureEnabled(boolean enabled) {
		// The recording thread sees this after its current read, then stops and releases the
		// recorder itself.
		audioThread = null;
		if (camera != null)
			camera.setOneShotPreviewCallback(null);
		if (enabled) {
			state = STANDBY;
			if (locationManager != null)
				locationManager.removeUpdates(locationListener);
		} else
			state = LOCATING;
	}

	/** The position has come (LocationUpdateListener has stopped its updates). */
	final void onLocationFound() {
		// Cleared so that setCaptureEnabled(true) doesn't remove the updates a second time.
		locationManager = null;
	}

	// Sound recording thread: reads blocks while it is the view's audio thread
	@Override
	public final void run() {
		// The minimum buffer size is in bytes. The recorder gets twice that, and each read takes
		// size / 2 shorts, one minimum buffer's worth. For example, 4096 bytes give 2048-sample
		// blocks and an 8192-byte recorder buffer.
		int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		recorder.startRecording();
		while (audioThread == Thread.currentThread()) {
			// Each block gets a new array because the message hands it to the main thread, and a
			// reused array could be overwritten before it is handled.
			short[] samples = new short[size / 2];
			int count = recorder.read(samples, 0, samples.length);
			// Only blocks with samples are posted; arg1 tells how many of the array's samples are
			// real.
			if (count > 0)
				handler.obtainMessage(0, count, 0, samples).sendToTarget();
		}
		recorder.stop();
		recorder.release();
	}

	// A sound block on the main thread: to the callback while the capture runs
	@Override
	public final boolean handleMessage(Message msg) {
		// Blocks that arrive after a pause or a stop are dropped.
		if (state == CAPTURING)
			callback.onAudio((short[]) msg.obj, msg.arg1);
		return true;
	}
}
