/*
 * Click handler for local gallery rows, whose tag holds their LocalGalleryItem. Items that are not
 * ready are ignored. Items with a non-zero resource id open the viewer directly, and the rest show
 * a popup with five actions.
 */
package com.lanlarel.sfera;

import android.view.View;

final class LocalItemClickListener implements View.OnClickListener {
	final GalleryActivity activity;
	
	LocalItemClickListener(GalleryActivity a1) {
		activity = a1;
	}

	@Override
	public final void onClick(View view){
		final LocalGalleryItem item = (LocalGalleryItem)view.getTag();
		if(item.isReady()){
			// A resource id of 0 chooses the action popup.
			if(item.getResourceId() == 0){
				new QuickActionPopup(
						activity,
						new int[] {
								R.drawable.action_btn_open,
								R.drawable.action_btn_share,
								R.drawable.action_btn_upload,
								R.drawable.action_btn_edit,
								R.drawable.action_btn_delete
						},
						new GalleryItemMenuListener(this, item)
					).showAt(view, true);
			}
			else GalleryActivity.openViewer(activity, item);
		}
	}
}
