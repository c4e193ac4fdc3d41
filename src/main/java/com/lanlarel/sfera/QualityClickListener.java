/*
 * Saves the quality setting on each click: 1 when the checkbox is checked, 0 when not.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

final class QualityClickListener implements OnClickListener {

	private SettingsActivity activity;

	QualityClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		CheckBox chk = (CheckBox)view;
		AppSettings.getInstance().setQuality(activity.getApplicationContext(), (chk.isChecked() ? 1 : 0));
	}
}
