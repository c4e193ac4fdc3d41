/*
 * Routes the account screen's top-bar buttons to the home, camera or gallery screen. It reuses an
 * existing instance through CLEAR_TOP and SINGLE_TOP, then finishes the account screen.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.view.View;

// Account 화면 탑버튼 클릭 리스너
final class AccountNavClickListener implements View.OnClickListener {
	private AccountActivity activity;

	AccountNavClickListener(AccountActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// 탑버튼 클릭에 따라 아래 액티비티 띄우기
		int id = v.getId();
		Intent intent = null;
		if (id == R.id.top_btn_home)
		{
			intent = new Intent(this.activity.getApplicationContext(), HomeActivity.class);
		}
		else if (id == R.id.top_btn_camera)
		{
			intent = new Intent(this.activity.getApplicationContext(), CameraActivity.class);
		}
		else if (id == R.id.top_btn_gallery)
		{
			intent = new Intent(this.activity.getApplicationContext(), GalleryActivity.class);
		}
		// A click from any other view id leaves intent null, so nothing is started and the account
		// screen stays open.
		if (intent != null)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.activity.startActivity(intent);

			this.activity.finish();
		}
	}
}
