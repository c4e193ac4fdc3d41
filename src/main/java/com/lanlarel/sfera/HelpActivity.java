/*
 * Shows help text with the app version filled in, top-bar buttons for home and camera, and the
 * shared menu.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

public class HelpActivity extends Activity {
	
	/**
	 * Returns "" when the package info cannot be read, so the help text still formats.
	 */
	private String getVersionName() {
		String result = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			result = pinfo.versionName;
		}  catch (Throwable e) { }
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		HelpNavClickListener helpNavClickListener = new HelpNavClickListener(this);
		findViewById(R.id.top_btn_home).setOnClickListener(helpNavClickListener);
		findViewById(R.id.top_btn_camera).setOnClickListener(helpNavClickListener);
		
		TextView helpText = (TextView) findViewById(R.id.help_text_view);
		helpText.setText(String.format(getResources().getString(R.string.help_text, getVersionName())));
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
		// Starts HomeActivity with CLEAR_TOP and SINGLE_TOP and an "exit" extra; HomeActivity's
		// onNewIntent then finishes it.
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
