/*
 * Shows each of the activity's online items as one row: title, date, share URL, an expiration
 * notice and a thumbnail. Thumbnails load lazily. When a row is drawn for an item that has a
 * thumbnail not yet cached or requested, an HttpRequest is queued on the activity's
 * onlineListManager with imageLoadCallback, and the item is flagged as requested. Items without a
 * thumbnail show a placeholder decoded once in the constructor.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class OnlineGalleryAdapter extends BaseAdapter {

    ArrayList items;
    private ResponseCallback imageLoadCallback;

    private GalleryActivity activity;
    private Bitmap placeholderBitmap;

    OnlineGalleryAdapter(GalleryActivity activity) {
        this.activity = activity;
        // Decoded once and shared by every row whose item has no thumbnail.
        this.placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_default);
        // Same list object as the activity's onlineItems, so positions here match the activity's.
        this.items = this.activity.onlineItems;
        this.imageLoadCallback = new ImageDownloadCallback(this);

    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public final long getItemId(int position) {
        return ((long)position);
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        GalleryItem galleryItem = (GalleryItem)this.items.get(index);
        Bitmap thumbnail = null;
        if(view == null) {
            view = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_online_row, null);
        }

        ((TextView)view.findViewById(R.id.title_text_view)).setText(galleryItem.getTitle());
        ((TextView)view.findViewById(R.id.date_text_view)).setText(galleryItem.getDate());
        ((TextView)view.findViewById(R.id.url_text_view)).setText(this.activity.getShareUrl(galleryItem));
        // State 1 hides the notice. State 2 uses the gallery_expires_on text and every other state
        // uses gallery_expired_on, each formatted with the expiration date.
        int iExpirationState = galleryItem.getExpirationState();
        TextView expireTextView = (TextView)view.findViewById(R.id.expiration_text_view);
        ImageView expiresImageView = (ImageView)view.findViewById(R.id.expiration_icon_image_view);
        if(iExpirationState != 1) {
            String expireText;
            if(iExpirationState == 2) {
                expireText = this.activity.getResources().getString(R.string.gallery_expires_on);
            } else {
                expireText = this.activity.getResources().getString(R.string.gallery_expired_on);
            }

            expireText = String.format(expireText, galleryItem.getExpirationDate());
            expireTextView.setText(expireText);
            expireTextView.setVisibility(android.view.View.VISIBLE);
            expiresImageView.setVisibility(android.view.View.VISIBLE);
        } else {
            expireTextView.setVisibility(android.view.View.GONE);
            expiresImageView.setVisibility(android.view.View.GONE);
        }

        if(galleryItem.hasThumbnail()) {
            thumbnail = galleryItem.getThumbnail();
            if(thumbnail == null && !galleryItem.isThumbnailRequested()) {
                // The request carries the item's index in items along with the shared callback.
                HttpRequest request = new HttpRequest(DeviceUtils.getThumbnailUrl(galleryItem.getId()), this.items.indexOf(galleryItem), 0, imageLoadCallback);
                this.activity.onlineListManager.enqueue(request);
                // Flagged right away so redrawing the row before the download ends does not queue
                // a second request.
                galleryItem.setThumbnailRequested(true);
            }
        } else {
            thumbnail = this.placeholderBitmap;
        }

        ImageView thumbBackImageView = (ImageView)view.findViewById(R.id.thumbnail_back_image_view);
        ImageView thumbImageView = (ImageView)view.findViewById(R.id.thumbnail_image_view);
        // While a thumbnail is still downloading, both image views stay INVISIBLE so the row keeps
        // its layout.
        if(thumbnail != null) {
            // The picture is capped at 95 percent of the background drawable's natural width: a
            // 100 px background gives 95 px.
            int iMaxDimension = thumbBackImageView.getDrawable().getIntrinsicWidth() * 95 / 100;
            thumbImageView.setImageBitmap(thumbnail);
            thumbImageView.setMaxWidth(iMaxDimension);
            thumbImageView.setMaxHeight(iMaxDimension);
            thumbImageView.setVisibility(android.view.View.VISIBLE);
            thumbBackImageView.setVisibility(android.view.View.VISIBLE);
        } else {
            thumbImageView.setVisibility(android.view.View.INVISIBLE);
            thumbBackImageView.setVisibility(android.view.View.INVISIBLE);
        }

        return view;
    }
}
