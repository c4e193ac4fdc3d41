/*
 * Saves the GPS location setting from the checkbox state on each click.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

final class GpsLocationClickListener implements OnClickListener {

	private SettingsActivity activity;

	GpsLocationClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		CheckBox chk = (CheckBox)view;
		AppSettings.getInstance().setGpsLocationEnabled(this.activity.getApplicationContext(), chk.isChecked());
	}
}
