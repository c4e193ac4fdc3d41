/*
 * Binds each settings checkbox to its current value: quality is checked when AppSettings reports
 * 1, and sound recording, GPS and Facebook login use their own state. Each checkbox gets its own
 * click listener that handles changes. On an unsupported device the sound-recording row is removed
 * from layout with GONE and gets no listener.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		SettingsNavClickListener settingsNavClickListener = new SettingsNavClickListener(this);
		findViewById(R.id.top_btn_home).setOnClickListener(settingsNavClickListener);
		findViewById(R.id.top_btn_camera).setOnClickListener(settingsNavClickListener);
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.high_quality_check_box);
		// Only quality value 1 shows as checked; any other value leaves the box unchecked.
		checkBox.setChecked(AppSettings.getInstance().getQuality() == 1);
		checkBox.setOnClickListener(new QualityClickListener(this));
		if (DeviceUtils.isSupportedDevice()) {
			checkBox = (CheckBox) findViewById(R.id.sound_recording_check_box);
			checkBox.setChecked(AppSettings.getInstance().isSoundRecordingEnabled());
			checkBox.setOnClickListener(new SoundRecordingClickListener(this));
		} else
			findViewById(R.id.sound_recording_view).setVisibility(View.GONE);
		checkBox = (CheckBox) findViewById(R.id.gps_location_check_box);
		checkBox.setChecked(AppSettings.getInstance().isGpsLocationEnabled());
		checkBox.setOnClickListener(new GpsLocationClickListener(this));
		checkBox = (CheckBox) findViewById(R.id.facebook_check_box);
		// Shows the login state at creation time, and it is not refreshed while the screen stays
		// open.
		checkBox.setChecked(FacebookManager.getInstance().isLoggedIn());
		checkBox.setOnClickListener(new FacebookCheckClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.resume:
			result = true;
			break;
		// Starts HomeActivity with CLEAR_TOP and SINGLE_TOP and an "exit" extra, which makes
		// HomeActivity finish.
		case R.id.exit:
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	intent.putExtra("exit", true);
	    	startActivity(intent);
	    	result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
