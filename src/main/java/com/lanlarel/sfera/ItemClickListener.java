/*
 * Opens a quick-action popup for a tapped online gallery item. The item is looked up by position
 * in the activity's online list, and its buttons are chosen from the item's expiration state.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.widget.AdapterView;

// GalleryActivity 갤러리 아이템 클릭 리스너(GalleryPagerAdapter)
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final GalleryPagerAdapter holder;

	ItemClickListener(GalleryPagerAdapter pagerAdapter)
	{
		this.holder = pagerAdapter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// 아이템 클릭 시 퀵 메뉴를 연다

		final GalleryItem item = (GalleryItem) holder.activity.onlineItems.get(position);

		// The share entry becomes 0 for state -1, and the buy-tickets entry becomes 0 for state 1.
		// The delete entry is set for every state.
		int kind = item.getExpirationState();
		int[] numbers = new int[]{
				kind != -1 ? R.drawable.action_btn_share : 0,
				kind != 1 ? R.drawable.action_btn_buy_tickets : 0,
				R.drawable.action_btn_delete_server};
		new QuickActionPopup(holder.activity, numbers, new PhotoMenuListener(this, item)).showAt(view, false);
	}
}
