/*
 * Keeps the gallery tab strip in step with its ViewPager. Selecting page 0 clears the online list,
 * and selecting any other page loads it.
 */
package com.lanlarel.sfera;

import android.support.v4.view.ViewPager;

final class GalleryPageListener implements ViewPager.OnPageChangeListener {
	private GalleryActivity activity;
	
	GalleryPageListener(GalleryActivity a1) {
		activity = a1;
	}

	@Override
	public final void onPageScrolled(int pos, float offset, int posOffsetPixels) {
		activity.tabs.setScrollProgress(offset);
	}
	
	@Override
	public final void onPageSelected(int pos){
		activity.tabs.setCurrentTab(pos);
		// The online list is loaded again each time a non-zero page is selected.
		if(pos == 0)
			GalleryActivity.clearOnlineList(activity);
		else GalleryActivity.loadOnlineList(activity);
	}
	
	@Override
	public final void onPageScrollStateChanged(int pos){
		
	}
}
