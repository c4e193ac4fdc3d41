/*
 * Handles the server reply to deleting an online gallery item. A reply body of exactly "1" counts
 * as success. On success, the item's stored upload mapping is dropped from the
 * gallery_uploaded_items preferences. The matching local item loses its uploaded mark and icon,
 * the item leaves the activity's online list, and the online list view is refreshed. A null body,
 * any other reply or any exception shows a connection-error toast.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

final class DeleteResponseHandler extends ResponseCallback {
	private DeletePhotoListener owner;
	private final ProgressDialog progressDialog;
	private final GalleryItem item;
	
	DeleteResponseHandler(DeletePhotoListener l, ProgressDialog pd, GalleryItem item){
		this.owner = l;
		this.progressDialog = pd;
		this.item = item;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] responseData){
		progressDialog.dismiss();
		boolean success = false;
		try {
			if(responseData != null){
				String result = new String(responseData, "UTF-8");
				if(result.equals("1")){
					// These preferences map a local item's name (the key) to its uploaded id (the
					// value), so the loop searches by value to find the key.
					SharedPreferences pref = owner.host.holder.
							holder.activity.getSharedPreferences(
									"gallery_uploaded_items", Context.MODE_PRIVATE);
					Map<String, ?> pairs = pref.getAll();
					Iterator<String> keys = pairs.keySet().iterator();
					while(keys.hasNext()){
						String key = keys.next();
						String id = (String)pairs.get(key);
						if(id.equals(item.getId())){
							Iterator<LocalGalleryItem> j =
									owner.host.holder.holder.
									activity.galleryItems.iterator();
							while(j.hasNext()){
								LocalGalleryItem localItem = j.next();
								// A local item matches when its name equals the preference key of
								// the deleted id.
								if(localItem.getName().equals(key)){
									SharedPreferences.Editor editor = pref.edit();
									editor.remove(key);
									editor.commit();
									localItem.setUploaded(false);
									View localView = localItem.getView();
									if(localView != null)
										localView.findViewById(R.id.uploaded_icon_image_view).setVisibility(
												View.INVISIBLE);
								}
							}
							// Only the first preference entry whose id matches is handled.
							break;
						}
					}
					// The online item is removed even when no preference entry held its id.
					owner.host.holder.holder.activity.onlineItems.remove(item);
					ListView view = (ListView)owner.host.holder.
							holder.activity.findViewById(R.id.online_list_view);
					if(view != null)
						((BaseAdapter)view.getAdapter()).notifyDataSetChanged();
					success = true;
				}
			}
		} catch(Throwable e) {}
		// success is still false after a null body, a reply other than "1", or an exception thrown
		// part way through the updates above.
		if(!success)
			Toast.makeText(owner.host.holder.
					holder.activity.getApplicationContext(),
					R.string.connection_error, Toast.LENGTH_SHORT).show();
	}
}
