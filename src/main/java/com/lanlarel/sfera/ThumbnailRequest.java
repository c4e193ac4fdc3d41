package com.lanlarel.sfera;

import android.graphics.Bitmap;

/**
 * A photo scheduled for the thumbnail process, with its tag as only identifier. The worker
 * thread fills in the thumbnail and, for a full load, what the photo holds.
 */
final class ThumbnailRequest {
	
	/** The kind of this request: 0 for the first full load, 1 for the thumbnail only. */
	private int kind;
	
	/** The path of the photo file, or null for a raw resource. */
	private String path;
	
	/** The raw resource id of the photo, or 0 for a file. */
	private int resourceId;
	
	/** The tag is the only property that distinguishes one ThumbnailRequest object from another. */
	private Object tag;
	
	/** Whether the photo holds a location, sound and overlays. */
	private boolean hasLocation, hasSound, hasOverlay;
	
	/** The location of the photo. */
	private double latitude, longitude;
	
	/** The thumbnail made for the photo. */
	private Bitmap bitmap;
	
	/**
	 * Class constructor.
	 * 
	 * @param kind 0 for the first full load, 1 for the thumbnail only
	 * @param path the path of the photo file, or null for a raw resource
	 * @param resourceId the raw resource id of the photo, or 0 for a file
	 * @param tag the tag for distinguishing one object from another
	 */
	ThumbnailRequest(int kind, String path, int resourceId, Object tag) {
		this.kind = kind;
		this.path = path;
		this.resourceId = resourceId;
		this.tag = tag;
	}
	
	/**
	 * The constructor stores any value as given; only 0 and 1 are documented.
	 */
	final int getKind() {
		return kind;
	}
	
	final Object getTag() {
		return tag;
	}
	
	/**
	 * @return the path of the photo file, or null for a raw resource
	 */
	final String getPath() {
		return path;
	}
	
	/**
	 * @return the raw resource id of the photo, or 0 for a file
	 */
	final int getResourceId() {
		return resourceId;
	}
	
	/**
	 * Stores what the photo holds.
	 * 
	 * @param hasLocation whether the photo holds a location
	 * @param hasSound whether the photo holds sound
	 * @param hasOverlay whether the photo holds overlays
	 * @param latitude the latitude of the photo
	 * @param longitude the longitude of the photo
	 */
	final void setContents(boolean hasLocation, boolean hasSound, boolean hasOverlay, double latitude, double longitude) {
		// Until this is called, the three flags read false and both coordinates read 0.0.
		this.hasLocation = hasLocation;
		this.hasSound = hasSound;
		this.hasOverlay = hasOverlay;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * @return whether the photo holds a location, to be reverse-geocoded
	 */
	final boolean hasLocation() {
		return hasLocation;
	}
	
	/**
	 * @return whether the photo holds sound
	 */
	final boolean hasSound() {
		return hasSound;
	}
	
	/**
	 * @return whether the photo holds overlays
	 */
	final boolean hasOverlay() {
		return hasOverlay;
	}
	
	/**
	 * Means something only when hasLocation() is true; otherwise it reads 0.0 unless set.
	 */
	final double getLatitude() {
		return latitude;
	}
	
	final double getLongitude() {
		return longitude;
	}
	
	/**
	 * Stays null until this is called.
	 */
	final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * @return the thumbnail made for the photo, or null if it could not be made
	 */
	final Bitmap getBitmap() {
		return bitmap;
	}
}
