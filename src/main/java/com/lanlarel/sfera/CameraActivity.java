package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The camera screen: the shutter starts a capture of 60 frames, one at every 1/60 of a turn,
 * with sound and the GPS position, into a new .sfera file.
 */
public class CameraActivity extends Activity {

	// Preview, and the file being written (null in standby)
	CameraContentView cameraView;
	SferaFileWriter writer;
	SaveResultListener saveResultListener;
	SferaDialog locationDialog;

	// Capture state
	boolean recording;
	boolean saving;
	boolean waitForLocation;
	boolean lockMode;
	boolean deferLock;

	// Turn and tilt followed by the orientation sensor
	float elapsed;
	float startAzimuth;
	float lastAngle;
	float turns;
	float tilt;
	float baseTilt;

	// Screen orientation: the device's natural one (Configuration.ORIENTATION_*), and whether
	// portrait shots are offered
	int rotationMode;
	boolean orientationLocked;

	// Views
	View overlay;
	View focusIndicator;
	Button lightButton;
	View lightHint;
	Button lockButton;
	View stopButton;
	View shutterButton;
	ProgressBar progressBar;
	View savingIndicator;
	TextView statusText;
	View orientationHint;
	View bottomBar;

	private OrientationSensorListener sensorListener;
	private CameraOrientationListener orientationListener;
	private CaptureTriggerReceiver triggerReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);

		cameraView = (CameraContentView) findViewById(R.id.camera_view);
		overlay = findViewById(R.id.overlay_view);
		focusIndicator = findViewById(R.id.focus_indicator_view);
		lightButton = (Button) findViewById(R.id.camera_btn_light);
		lightHint = findViewById(R.id.light_hint_view);
		lockButton = (Button) findViewById(R.id.camera_btn_lock);
		stopButton = findViewById(R.id.camera_btn_stop);
		shutterButton = findViewById(R.id.camera_btn_shutter);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		savingIndicator = findViewById(R.id.saving_indicator_view);
		statusText = (TextView) findViewById(R.id.status_text_view);
		orientationHint = findViewById(R.id.orientation_hint_view);
		bottomBar = findViewById(R.id.bottom_bar);

		saveResultListener = new SaveResultListener(this);
		// Set before the surface can be created: surfaceChanged and surfaceDestroyed call the
		// callback without a null check.
		cameraView.callback = new CameraCaptureListener(this);
		cameraView.setOnClickListener(new ActionClickListener(this));
		shutterButton.setOnClickListener(new RecordStartListener(this));
		stopButton.setOnClickListener(new ShotCancelClickListener(this));
		lockButton.setOnClickListener(new LockClickListener(this));
		lightButton.setOnClickListener(new LightToggleClickListener(this));
		CameraNavClickListener navListener = new CameraNavClickListener(this);
		findViewById(R.id.top_btn_home).setOnClickListener(navListener);
		findViewById(R.id.top_btn_gallery).setOnClickListener(navListener);
		findViewById(R.id.top_btn_settings).setOnClickListener(navListener);

		// Devices held sideways by nature have their camera mounted for landscape: portrait
		// shots only where portrait is natural
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The device is landscape by nature when the screen is landscape at rotation 0 or 180, or
		// portrait at 90 or 270. A phone held upright at ROTATION_0 is not landscape, but its
		// rotation test is true, so it gets PORTRAIT.
		rotationMode = landscape == (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		orientationLocked = rotationMode == Configuration.ORIENTATION_PORTRAIT;
		// The screen starts in portrait
		cameraView.setLocked(!orientationLocked);
		// Taps on the preview are handled only where portrait shots are offered.
		cameraView.setClickable(orientationLocked);
		// The hint shows only on devices that are landscape by nature.
		orientationHint.setVisibility(orientationLocked ? View.INVISIBLE : View.VISIBLE);

		sensorListener = new OrientationSensorListener(this);
		orientationListener = new CameraOrientationListener(this, this);
		triggerReceiver = new CaptureTriggerReceiver(this);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(triggerReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sensors run only while the screen is in front; onPause stops both.
		sensorListener.start();
		orientationListener.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorListener.stop();
		orientationListener.disable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(triggerReceiver);
	}
}
