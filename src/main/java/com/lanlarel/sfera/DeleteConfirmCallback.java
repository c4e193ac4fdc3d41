/*
 * Acts on the answer to a delete prompt for one local gallery item: on status 0 it deletes the
 * photo file and drops the item from the gallery, and any other status does nothing. If the file
 * cannot be deleted, an error dialog is shown and the item stays in the list.
 */
package com.lanlarel.sfera;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;

final class DeleteConfirmCallback implements ResultCallback {

	private GalleryItemMenuListener listener;
	private final LocalGalleryItem item;

	DeleteConfirmCallback(GalleryItemMenuListener listener, LocalGalleryItem item) {
		this.listener = listener;
		this.item = item;
	}

	@Override
	public void onResult(int status) {
		if (status == 0) {
			File f = new File(GalleryActivity.getFilePath(item));
			if (f.delete()) {
				View view = item.getView();
				if (view != null) {
					view.setTag(null);
				}
				item.setView(null);
				// Drops any pending thumbnail or geocode request keyed by this item before the
				// item leaves the list and the adapter is refreshed.
				listener.gallery.activity.photoLoader.removeRequest(item);
				listener.gallery.activity.galleryItems.remove(item);
				ListView list = (ListView)listener.gallery.activity.findViewById(R.id.local_list_view);
				if (list != null) {
					((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
				}
			} else {
				SferaDialog diag = new SferaDialog(listener.gallery.activity, R.string.error, R.string.delete_photo_failed_m, null);
				diag.show();
			}
		}
	}
}
