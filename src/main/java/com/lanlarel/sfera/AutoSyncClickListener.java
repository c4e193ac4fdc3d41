package com.lanlarel.sfera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

final class AutoSyncClickListener implements OnClickListener {

	private SettingsActivity activity;

	AutoSyncClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		CheckBox chk = (CheckBox)view;
		AppSettings.getInstance().setGpsLocationEnabled(this.activity.getApplicationContext(), chk.isChecked());
	}
}
