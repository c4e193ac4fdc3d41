package com.lanlarel.sfera;

import android.graphics.Bitmap;

/**
 * An entry of the online gallery: a photo this device has uploaded to the server, as list.php
 * describes it.
 */
final class GalleryItem {
	
	/** The server's id of the photo, which also names its share page and its thumbnail. */
	private final String id;
	
	/** The title of the photo. */
	private final String title;
	
	/** The upload date, as the server writes it. */
	private final String date;
	
	/** The width of the photo, as the server writes it. */
	private final String width;
	
	/** The height of the photo, as the server writes it. */
	private final String height;
	
	/** The date until which the photo may be viewed, as the server writes it. */
	private final String viewLimitDate;
	
	/** 1 when the photo is live, 2 when it expires soon, -1 when it has expired. */
	private int displayFlag;
	
	/** The downloaded thumbnail, or null. */
	private Bitmap thumbnail;
	
	/** Whether the thumbnail is being downloaded. */
	private boolean thumbnailRequested;
	
	/** Whether a download ended without a thumbnail. */
	private boolean thumbnailMissing;
	
	/**
	 * Class constructor.
	 * 
	 * @param id the server's id of the photo
	 * @param title the title of the photo
	 * @param date the upload date
	 * @param width the width of the photo
	 * @param height the height of the photo
	 * @param viewLimitDate the date until which the photo may be viewed
	 * @param displayFlag 1 live, 2 expiring, -1 expired
	 */
	GalleryItem(String id, String title, String date, String width, String height,
			String viewLimitDate, int displayFlag) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.width = width;
		this.height = height;
		this.viewLimitDate = viewLimitDate;
		this.displayFlag = displayFlag;
	}
	
	final String getId() {
		return id;
	}
	
	final String getTitle() {
		return title;
	}
	
	final String getDate() {
		return date;
	}
	
	final String getWidth() {
		return width;
	}
	
	final String getHeight() {
		return height;
	}
	
	/**
	 * Returns the expiration state of the photo.
	 * 
	 * @return 1 when live, 2 when it expires soon, -1 when it has expired
	 */
	final int getExpirationState() {
		return displayFlag;
	}
	
	final String getExpirationDate() {
		return viewLimitDate;
	}
	
	/**
	 * Marks the photo as live after its view limit was extended on the server.
	 */
	final void markExtended() {
		displayFlag = 1;
	}
	
	/**
	 * Returns whether a thumbnail is or may be had for this photo: false once a download ended
	 * without one.
	 */
	final boolean hasThumbnail() {
		return !thumbnailMissing;
	}
	
	final Bitmap getThumbnail() {
		return thumbnail;
	}
	
	final void setBitmap(Bitmap bitmap) {
		thumbnail = bitmap;
	}
	
	final boolean isThumbnailRequested() {
		return thumbnailRequested;
	}
	
	final void setThumbnailRequested(boolean requested) {
		thumbnailRequested = requested;
	}
	
	/**
	 * Records whether the thumbnail is being downloaded; a download that ends without a
	 * thumbnail leaves the photo with none.
	 * 
	 * @param loading whether the download goes on
	 */
	final void setLoading(boolean loading) {
		thumbnailRequested = loading;
		if (!loading && thumbnail == null)
			thumbnailMissing = true;
	}
}
