package com.lanlarel.sfera;

import android.graphics.BitmapFactory;

/**
 * A callback class which will decode and store the result of a thumbnail retrieval operation.
 */
final class ImageDownloadCallback extends ResponseCallback {

    /**
     * A reference to the adapter this thread is working on.
     */
    private OnlineGalleryAdapter adapter;

    /**
     * Class constructor.
     *
     * @param adapter a reference to the adapter this thread is working on
     */
    ImageDownloadCallback(OnlineGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onResponse(HttpRequest request, byte[] response) {
        // The request id is used as an index into the adapter's items, so it must still be a valid
        // position when the response arrives.
        GalleryItem item = (GalleryItem) adapter.items.get(request.getRequestId());
        if (response != null) {
            try {
                // decodeByteArray returns null for undecodable data, which is then stored as the
                // bitmap.
                item.setBitmap(BitmapFactory.decodeByteArray(response, 0, response.length));
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
            // Loading is cleared whether decoding succeeded, failed or threw.
            item.setLoading(false);
        } else {
            item.setLoading(false);
        }
    }
}
