/*
 * Shows the activity's local gallery items as list rows, each holding columnCount item cells side
 * by side. getCount gives the number of rows. getView builds a row once, one inflated cell per
 * column, and rebinds column c of row r to item columnCount*r+c on each call. Binding links item
 * and cell both ways through the cell tag and item.setView, unlinking the item a recycled cell
 * showed before. Items not ready, or ready but lacking a bitmap, are queued on the activity's
 * photoLoader when their try-begin method returns true.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class LocalGalleryAdapter extends BaseAdapter {
    private int columnCount;
    private GalleryActivity activity;
    private ArrayList items;

    LocalGalleryAdapter(GalleryActivity activity, int columnCount) {
        this.activity = activity;
        this.columnCount = columnCount;
        // Holds the activity's own galleryItems list, so changes to it show here after
        // notifyDataSetChanged.
        this.items = this.activity.galleryItems;
    }

    /**
     * Rows are not selectable as list items; clicks reach each cell through the activity's
     * localItemClickListener.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final int getCount() {
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last with one
        // filled cell; an empty list gives 0 rows.
        return (this.items.size() + this.columnCount - 1) / this.columnCount;
    }

    @Override
    public final Object getItem(int index) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        View itemView;
        ViewGroup containerLayout;
        // A row is built only when none is recycled; a recycled row already holds columnCount
        // cells with ids 0 to columnCount-1.
        if(view == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // Five density-independent pixels in pixels, truncated: density 1.5 gives 7.
            int iMarginPadding = ((int)(metrics.density * 5));
            containerLayout = (ViewGroup)((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_local_row, null);
            for(int i = 0; i < this.columnCount; ++i) {
                itemView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_local_item, null);
                ((GalleryActivity.ThumbnailView)itemView.findViewById(R.id.thumbnail_view)).setDrawParams(this.activity.paint, this.activity.photoLoader.getWidth(), this.activity.photoLoader.getHeight());
                // The column index becomes the cell id so the bind loop below can find each cell
                // with findViewById.
                itemView.setId(i);
                itemView.setOnClickListener(this.activity.localItemClickListener);
                // Equal weight 1 splits the row width evenly among the columns.
                LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                paddingParams.setMargins(0, iMarginPadding, 0, iMarginPadding);
                containerLayout.addView(itemView, paddingParams);
            }
            view = containerLayout;
        }

        for(int i1 = 0; i1 < this.columnCount; ++i1) {
            itemView = view.findViewById(i1);
            // A recycled cell may still be linked to another item; that item's view reference is
            // cleared before the cell is rebound.
            LocalGalleryItem oldItem = (LocalGalleryItem)itemView.getTag();
            if(oldItem != null) {
                oldItem.setView(null);
            }

            // With 3 columns, row 2 column 1 binds item 3 * 2 + 1 = 7.
            int iItemIndex = this.columnCount * index + i1;
            if(iItemIndex < this.activity.galleryItems.size()) {
                LocalGalleryItem currentItem = (LocalGalleryItem)this.activity.galleryItems.get(iItemIndex);
                currentItem.setView(itemView);
                itemView.setTag(currentItem);
                View uploadIconView = itemView.findViewById(R.id.uploaded_icon_image_view);
                View speakerIconView = itemView.findViewById(R.id.speaker_icon_image_view);
                TextView title_TextView = (TextView)itemView.findViewById(R.id.title_text_view);
                TextView date_TextView = (TextView)itemView.findViewById(R.id.date_text_view);
                TextView location_TextView = (TextView)itemView.findViewById(R.id.location_text_view);
                View dateView = itemView.findViewById(R.id.date_view);
                View locationView = itemView.findViewById(R.id.location_view);
                title_TextView.setText(currentItem.getName());
                // Date shows only for items whose resource id is 0; other items keep the space but
                // hide it.
                if(currentItem.getResourceId() == 0) {
                    dateView.setVisibility(android.view.View.VISIBLE);
                    date_TextView.setText(currentItem.getDate());
                } else {
                    dateView.setVisibility(android.view.View.INVISIBLE);
                }

                // Ready items show their icons, location and thumbnail; unready items hide the
                // icons and location and queue a request of type 0.
                if(currentItem.isReady()) {
                    if(currentItem.isUploaded()) {
                        uploadIconView.setVisibility(android.view.View.VISIBLE);
                    } else {
                        uploadIconView.setVisibility(android.view.View.GONE);
                    }

                    if(currentItem.hasLocation()) {
                        String locationStr = currentItem.getLocation();
                        // A location flagged present but with null text gets an empty label, so
                        // text from the recycled cell does not linger.
                        if(locationStr != null) {
                            location_TextView.setText(locationStr);
                        } else {
                            location_TextView.setText("");
                        }

                        locationView.setVisibility(android.view.View.VISIBLE);
                    } else {
                        locationView.setVisibility(android.view.View.INVISIBLE);
                    }

                    GalleryActivity.ThumbnailView thumbnailView = (GalleryActivity.ThumbnailView)itemView.findViewById(R.id.thumbnail_view);
                    Bitmap thumbnail = currentItem.getBitmap();
                    thumbnailView.setBitmap(thumbnail);
                    if(currentItem.hasSound()) {
                        speakerIconView.setVisibility(android.view.View.VISIBLE);
                    } else {
                        speakerIconView.setVisibility(android.view.View.GONE);
                    }

                    // A ready item with no bitmap queues a type 1 request, and only when
                    // tryBeginBitmapLoad returns true.
                    if(thumbnail == null) {
                        if(currentItem.tryBeginBitmapLoad()) {
                            this.activity.photoLoader.enqueueRequest(1, GalleryActivity.getFilePath(currentItem), currentItem.getResourceId(), currentItem);
                        }
                    }
                } else {
                    uploadIconView.setVisibility(android.view.View.INVISIBLE);
                    speakerIconView.setVisibility(android.view.View.INVISIBLE);
                    locationView.setVisibility(android.view.View.INVISIBLE);
                    if(currentItem.tryBeginLoad()) {
                        this.activity.photoLoader.enqueueRequest(0, GalleryActivity.getFilePath(currentItem), currentItem.getResourceId(), currentItem);
                    }
                }

                itemView.setVisibility(android.view.View.VISIBLE);
            } else {
                // INVISIBLE keeps the empty cell's space, so the filled columns of the last row
                // keep their width; the cleared tag stops a later pass from unlinking a stale
                // item.
                itemView.setVisibility(android.view.View.INVISIBLE);
                itemView.setTag(null);
            }
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int position) {
        return false;
    }
}
