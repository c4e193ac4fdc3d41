/*
 * Handles the server reply that lists the user's online uploads. A JSON body with items fills the
 * activity's online items, its share and embed URL formats and the list view, and opens the share
 * dialog if the selected id is present. An empty array shows a no-uploads message instead. The
 * gallery_uploaded_items preferences are then checked against the returned ids: mappings whose id
 * is gone are removed and their local items unmarked. A null body or any exception clears the
 * online items and shows a connection-error message.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OnlineListCallback extends ResponseCallback {
	private GalleryActivity activity;
	private final View loadingView;
	private final String selectedId;
	private final TextView emptyText;
	
	OnlineListCallback(GalleryActivity activity, View loadingView, String selectedId,
			TextView emptyText) {
		this.activity = activity;
		this.loadingView = loadingView;
		this.selectedId = selectedId;
		this.emptyText = emptyText;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] responseData) {
		loadingView.setVisibility(View.INVISIBLE);
		boolean success = false;
		try {
			if(responseData != null){
				// Collects every returned id; the checking loop below removes matched ids one at a
				// time.
				ArrayList uploadedIds = new ArrayList();
				JSONObject json = new JSONObject(new String(responseData, "UTF-8"));
				JSONArray dataArray = json.getJSONArray("data");
				if(dataArray.length() > 0){
					// The URL formats are read only when at least one item exists, so an empty
					// list leaves the previous formats in place.
					activity.shareUrlFormat = json.getString("baseUrl");
					activity.embedUrlFormat = json.getString("baseEmbedUrl");
					GalleryItem selectedItem = null;
					for(int i=0; i<dataArray.length(); i++){
						JSONObject jsonItem = dataArray.getJSONObject(i);
						String id = jsonItem.getString("id");
						uploadedIds.add(id);
						GalleryItem onlineItem = new GalleryItem(id, jsonItem.getString("title"),
								jsonItem.getString("date"), jsonItem.getString("width"),
								jsonItem.getString("height"), jsonItem.getString("viewLimitDate"),
								jsonItem.getInt("displayFlag"));
						activity.onlineItems.add(onlineItem);
						// Only the first item whose id equals selectedId is chosen; a null
						// selectedId chooses nothing.
						if(selectedId != null && selectedItem == null
								&& selectedId.equals(onlineItem.getId()))
							selectedItem = onlineItem;
					}
					ListView listView = (ListView)activity.findViewById(R.id.online_list_view);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					if(selectedItem != null){
						// An expiration state of -1 shows the expired toast instead of the share
						// dialog.
						if(selectedItem.getExpirationState() != -1)
							GalleryActivity.showShareDialog(activity, selectedItem);
						else Toast.makeText(activity.getApplicationContext(),
								R.string.gallery_share_has_expired, Toast.LENGTH_SHORT).show();
					}
				}
				else {
					emptyText.setText(R.string.no_uploads);
					emptyText.setVisibility(View.VISIBLE);
				}
				// The editor is created lazily, so nothing is committed when every stored mapping
				// is still online.
				SharedPreferences.Editor editor = null;
				SharedPreferences pref = activity.getSharedPreferences("gallery_uploaded_items", Context.MODE_PRIVATE);
				Map pairs = pref.getAll();
				Iterator keys = pairs.keySet().iterator();
				while(keys.hasNext()){
					String key = (String)keys.next();
					Object id = pairs.get(key);
					int onlinePos = uploadedIds.indexOf(id);
					// Example: stored {a.jpg→"7", b.jpg→"9"} with returned ids ["7"]. a.jpg keeps
					// its mapping and "7" leaves uploadedIds. b.jpg's entry is removed and the
					// local item named b.jpg is unmarked.
					if(onlinePos == -1){
						if(editor == null) editor = pref.edit();
						editor.remove(key);
						Iterator itemPos = activity.galleryItems.iterator();
						while(itemPos.hasNext()){
							LocalGalleryItem localItem = (LocalGalleryItem)itemPos.next();
							if(localItem.getName().equals(key)){
								localItem.setUploaded(false);
								View localView = localItem.getView();
								if(localView != null)
									localView.findViewById(R.id.uploaded_icon_image_view).setVisibility(
											View.INVISIBLE);
								// Only the first local item with that name is unmarked.
								break;
							}
						}
					}
					else uploadedIds.remove(onlinePos);
				}
				if(editor != null) editor.commit();
				success = true;
			}
		} catch(Throwable e) {}
		// This also covers exceptions after some items were added; the partly filled list is
		// cleared.
		if(!success){
			activity.onlineItems.clear();
			emptyText.setText(R.string.connection_error);
			emptyText.setVisibility(View.VISIBLE);
		}
	}
}
