package com.lanlarel.sfera;

import android.graphics.Bitmap;

/**
 * A callback used to notify a view that an image or its associated text has been
 * loaded and is ready to be displayed.
 */
public interface ImageLoadListener {
	
	/**
	 * ImageLoadListener implementations can retrieve this item's text by using this callback.
	 * 
	 * @param text the text associated to the gallery item
	 * @param tag the tag used to track the view while its function is being carried out
	 */
	public void onTextLoaded(String text, Object tag);
	
	/**
	 * ImageLoadListener implementations can retrieve this item's image by using this callback.
	 * 
	 * @param bitmap the image associated to the gallery item, or null
	 * @param tag the tag used to track the view while its function is being carried out
	 */
	public void onBitmapLoaded(Bitmap bitmap, Object tag);
	
	/**
	 * ImageLoadListener implementations can retrieve this item's status flags by using this
	 * callback.
	 * 
	 * @param hasLocation whether the photo holds a location
	 * @param hasSound whether the photo holds sound
	 * @param hasOverlay whether the photo holds overlays
	 * @param tag the tag used to track the view while its function is being carried out
	 */
	public void onFlagsLoaded(boolean hasLocation, boolean hasSound, boolean hasOverlay, Object tag);
}
