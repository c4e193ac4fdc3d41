/*
 * Handles taps on the Facebook checkbox in settings, tying its state to the login state.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

final class FacebookCheckClickListener implements OnClickListener {

	final SettingsActivity activity;

	FacebookCheckClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The checkbox has already toggled when onClick runs; while logged out it is unchecked and
		// login starts with a callback holding the box, and a failed logout checks it again.
		CheckBox chk = (CheckBox)view;
		if (!FacebookManager.getInstance().isLoggedIn()) {
			chk.setChecked(false);
			FacebookManager.getInstance().login(this.activity, new FacebookCheckLoginCallback(this, chk));
		} else if (!FacebookManager.getInstance().logout(this.activity.getApplicationContext())) {
			chk.setChecked(true);
		}
	}
}
