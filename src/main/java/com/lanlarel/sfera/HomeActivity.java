/*
 * Entry activity. It sets up billing, app settings and the Facebook manager, and starts the
 * billing service, which onDestroy stops. It first shows a splash screen with a tap listener and a
 * TimedTrigger, and showHomeLayout replaces it with the home buttons. Returning from the camera
 * with request code 1 always shows the home layout.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class HomeActivity extends Activity {
	
	boolean cameraLaunched = false;
	TimedTrigger splashTimer = null;
	private final View.OnClickListener topBarListener = new TopBarClickListener(this);
	private final View.OnClickListener homeButtonListener = new HomeNavClickListener(this);
	
	/**
	 * setContentView inflates new views, so every listener is attached again each time this runs.
	 */
	private void showHomeLayout() {
		setContentView(R.layout.home);
		
		findViewById(R.id.top_btn_home).setOnClickListener(topBarListener);
		findViewById(R.id.top_btn_camera).setOnClickListener(topBarListener);
		findViewById(R.id.top_btn_account).setOnClickListener(topBarListener);
		
		findViewById(R.id.home_btn_camera).setOnClickListener(homeButtonListener);
		findViewById(R.id.home_btn_gallery).setOnClickListener(homeButtonListener);
		findViewById(R.id.home_btn_account).setOnClickListener(homeButtonListener);
		findViewById(R.id.home_btn_settings).setOnClickListener(homeButtonListener);
		findViewById(R.id.home_btn_help).setOnClickListener(homeButtonListener);
	}
	
	/**
	 * Dropping the reference makes onDestroy skip cancelling a timer that is no longer held.
	 */
	static void clearSplashTimer(HomeActivity activity) {
		activity.splashTimer = null;
	}
	
	static void launchCamera(HomeActivity activity) {
		// The flag is set before the camera starts, and onActivityResult code 1 brings back the
		// home layout.
		activity.cameraLaunched = true;
		Intent intent = new Intent(activity.getApplicationContext(), CameraActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1)
			showHomeLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// BillingManager.init runs before getInstance is used to start the service.
		BillingManager.init();
		AppSettings.initialize(getApplicationContext());
		FacebookManager.initialize(getApplicationContext());
		BillingManager.getInstance().startService(getApplicationContext());
		
		if (!cameraLaunched) {
			setContentView(R.layout.splash);
			findViewById(R.id.content_view).setOnClickListener(new SplashClickListener(this));
			splashTimer = new TimedTrigger(new SplashTimeoutListener(this));
		} else
			showHomeLayout();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (splashTimer != null)
			splashTimer.cancelTimers();
		BillingManager.getInstance().stopService();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Other activities reach this through CLEAR_TOP and SINGLE_TOP with "exit" set, which
		// removes what sits above; this finish then ends the last activity.
		if (intent.getBooleanExtra("exit", false))
			finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.resume:
			result = true;
			break;
		case R.id.exit:
			// This activity is the exit target, so it finishes itself directly.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
