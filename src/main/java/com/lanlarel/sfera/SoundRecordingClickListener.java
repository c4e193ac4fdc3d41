/*
 * Saves the sound recording setting from the checkbox state on each click.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

final class SoundRecordingClickListener implements OnClickListener {

	private SettingsActivity activity;

	SoundRecordingClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		CheckBox chk = (CheckBox)view;
		AppSettings.getInstance().setSoundRecordingEnabled(activity.getApplicationContext(), chk.isChecked());
	}
}
