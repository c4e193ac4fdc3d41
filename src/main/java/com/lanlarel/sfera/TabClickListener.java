/*
 * Moves the tabs' pager to the index stored in the clicked TabTextView. The cast assumes the
 * listener is set only on such views.
 */
package com.lanlarel.sfera;

import android.view.View;

// ViewPagerTabs 탭 클릭 리스너
final class TabClickListener implements View.OnClickListener {
	private ViewPagerTabs tabs;

	TabClickListener(ViewPagerTabs tabs)
	{
		this.tabs = tabs;
	}

	@Override
	public final void onClick(View v)
	{
		this.tabs.pager.setCurrentItem(((TabTextView) v).getIndex());
	}
}
