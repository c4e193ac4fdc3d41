/*
 * Acts on a dialog item choice. Index 0 moves the pager to page 1, and index 1 opens the gallery
 * with a view_expired action. Other indexes do nothing, and true is returned in every case.
 */
package com.lanlarel.sfera;

import android.content.Intent;

// 다이얼로그 항목 선택 리스너(DialogHost)
final class TabSelectListener implements ItemFilter {
	private DialogHost host;

	TabSelectListener(DialogHost host)
	{
		this.host = host;
	}

	@Override
	public final boolean test(int index)
	{
		// 선택 항목에 따라 페이지 전환 또는 만료된 사진 보기
		if (index == 0)
		{
			this.host.host.activity.pager.setCurrentItem(1);
		}
		else if (index == 1)
		{
			Intent intent = new Intent(this.host.host.activity.getApplicationContext(), GalleryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("action", "view_expired");
			this.host.host.activity.startActivity(intent);
		}
		return true;
	}
}
