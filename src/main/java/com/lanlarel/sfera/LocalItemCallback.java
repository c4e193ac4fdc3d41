/*
 * Receives load results for local gallery items and pushes them into the item and its row. Each
 * callback first stores the result on the LocalGalleryItem. It then updates the row's widgets only
 * when getView returns a view, and notifies the local list's adapter if that list view is found.
 * The item argument must be a LocalGalleryItem.
 */
package com.lanlarel.sfera;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

final class LocalItemCallback implements ImageLoadListener {
	private GalleryActivity activity;
	
	LocalItemCallback(GalleryActivity a1) {
		activity = a1;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bmp, Object item){
		LocalGalleryItem newItem = (LocalGalleryItem)item;
		newItem.setBitmap(bmp);
		View localView = newItem.getView();
		// With no row bound to the item, only the stored value changes.
		if(localView != null){
			GalleryActivity.ThumbnailView view =
					(GalleryActivity.ThumbnailView)localView.findViewById(R.id.thumbnail_view);
			// The thumbnail widget is updated directly, so the row shows the bitmap even before
			// the adapter rebinds it.
			view.setBitmap(bmp);
			ListView listView = (ListView)activity.findViewById(R.id.local_list_view);
			if(listView != null) ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onTextLoaded(String location, Object item){
		LocalGalleryItem newItem = (LocalGalleryItem)item;
		// A null location is stored as an empty string, so the item always holds non-null text.
		if(location == null) location = "";
		newItem.setLocation(location);
		View localView = newItem.getView();
		if(localView != null){
			// Once text arrives, location_view is hidden with INVISIBLE and location_text_view is
			// given the text.
			localView.findViewById(R.id.location_view).setVisibility(View.INVISIBLE);
			((TextView)localView.findViewById(R.id.location_text_view)).setText(location);
			ListView listView = (ListView)activity.findViewById(R.id.local_list_view);
			if(listView != null) ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onFlagsLoaded(boolean hasLocation, boolean hasSound, boolean hasOverlay, Object item){
		LocalGalleryItem newItem = (LocalGalleryItem)item;
		newItem.setStatus(hasLocation, hasSound, hasOverlay);
		View localView = newItem.getView();
		if(localView != null){
			// The uploaded and speaker icons use GONE, which removes their space, while
			// location_view uses INVISIBLE, which keeps it.
			localView.findViewById(R.id.uploaded_icon_image_view).setVisibility(
					newItem.isUploaded() ? View.VISIBLE : View.GONE);
			localView.findViewById(R.id.speaker_icon_image_view).setVisibility(
					hasSound ? View.VISIBLE : View.GONE);
			if(hasLocation){
				// When a location exists, its view is shown with cleared text; onTextLoaded is
				// what fills in the text.
				localView.findViewById(R.id.location_view).setVisibility(View.VISIBLE);
				((TextView)localView.findViewById(R.id.location_text_view)).setText("");
			}
			else localView.findViewById(R.id.location_view).setVisibility(View.INVISIBLE);
			ListView listView = (ListView)activity.findViewById(R.id.local_list_view);
			if(listView != null) ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}
}
