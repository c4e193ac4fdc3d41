package com.lanlarel.sfera;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.SoftReference;

/**
 * An entry inside the file list of this application.
 */
final class LocalGalleryItem {
	
	/** The name of the file to be loaded. */
	private String name;
	
	/** The date of the photo, as the gallery shows it. */
	private String date;
	
	/** The time the photo file was last changed. */
	private long lastModified;
	
	/** The raw resource id of a sample photo, or 0 for a file. */
	private int resourceId;
	
	/** The thumbnail image associated to this gallery item. */
	private SoftReference<Bitmap> bitmapRef;
	
	/** The view associated to this gallery item, recycled once outside the visible screen. */
	private View view;
	
	/** The status bits of this gallery item. */
	private int flags;
	
	/** The place where the photo was taken, as found from its location. */
	private String location;
	
	/**
	 * Class constructor.
	 * 
	 * @param name the name of the file to be loaded
	 * @param date the date of the photo, as the gallery shows it
	 * @param lastModified the time the photo file was last changed
	 * @param resourceId the raw resource id of a sample photo, or 0 for a file
	 * @param uploaded whether the photo is on the server
	 */
	LocalGalleryItem(String name, String date, long lastModified, int resourceId, boolean uploaded) {
		// The status bits in flags are 1 location, 2 sound, 4 overlays, 256 thumbnail loading, 512
		// bitmap loading, 4096 statuses set, and 65536 uploaded.
		this.name = name;
		this.date = date;
		this.lastModified = lastModified;
		this.resourceId = resourceId;
		if (uploaded) {
			// Only the uploaded bit can be set at construction; the others come from setStatus.
			flags = 65536;
		}
	}
	
	/**
	 * Retrieves the name of this gallery item.
	 * 
	 * @return the name of this gallery item
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Associates a bitmap to this gallery item.
	 * 
	 * @param bitmap a bitmap object to be stored inside this gallery item, or null, to reset it
	 */
	public final void setBitmap(Bitmap bitmap) {
		// As a soft reference, the bitmap can be reclaimed when memory runs low, and getBitmap
		// then returns null.
		bitmapRef = new SoftReference<>(bitmap);
		// Ends the load begun by tryBeginBitmapLoad, so a later load can start.
		flags &= ~512;
	}
	
	/**
	 * Associates a view to this gallery item.
	 * 
	 * @param view a view object to be stored inside this gallery item, or null to remove it
	 */
	public final void setView(View view) {
		this.view = view;
	}
	
	/**
	 * Stores the place where the photo was taken.
	 * 
	 * @param location the place found from the photo's location, or null, for none
	 */
	public final void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * Updates this gallery item's parameters.
	 * 
	 * @param newName the new name of this gallery item
	 * @param locationRemoved whether the photo's location was removed
	 * @param soundRemoved whether the photo's sound was removed
	 */
	public final void update(String newName, boolean locationRemoved, boolean soundRemoved) {
		if (newName != null) {
			name = newName;
		}
		if (locationRemoved) {
			// The overlay bit is never cleared here.
			flags &= ~1;
			location = null;
		}
		if (soundRemoved) {
			flags &= ~2;
		}
	}
	
	/**
	 * Marks this gallery item as on the server or not.
	 * 
	 * @param uploaded whether the photo is on the server
	 */
	public final void setUploaded(boolean uploaded) {
		if (uploaded) {
			flags |= 65536;
		} else {
			flags &= ~65536;
		}
	}
	
	/**
	 * Updates this gallery item's statuses.
	 * 
	 * @param hasLocation whether the photo holds a location
	 * @param hasSound whether the photo holds sound
	 * @param hasOverlay whether the photo holds overlays
	 */
	public final void setStatus(boolean hasLocation, boolean hasSound, boolean hasOverlay) {
		if (hasLocation) {
			flags |= 1;
		}
		if (hasSound) {
			flags |= 2;
		}
		if (hasOverlay) {
			flags |= 4;
		}
		// setStatus only adds bits, so a false argument leaves an earlier true in place. It also
		// marks the item ready and ends the thumbnail load begun by tryBeginLoad.
		flags |= 4096;
		flags &= ~256;
	}
	
	/**
	 * Returns the date of the photo, as the gallery shows it.
	 * 
	 * @return the date of this gallery item
	 */
	public final String getDate() {
		return date;
	}
	
	/**
	 * Returns the time the photo file was last changed.
	 * 
	 * @return the timestamp of this gallery item
	 */
	public final long getLastModified() {
		return lastModified;
	}
	
	/**
	 * Returns the raw resource id of a sample photo.
	 * 
	 * @return the raw resource id, or 0 for a file
	 */
	public final int getResourceId() {
		return resourceId;
	}
	
	/**
	 * Returns the view associated to this gallery item.
	 * 
	 * @return the view of this gallery item, or null, if there isn't one
	 */
	public final View getView() {
		return view;
	}
	
	/**
	 * Returns whether this gallery item's status flags have been set.
	 * 
	 * @return whether this gallery item is already in the right state
	 */
	public final boolean isReady() {
		return (flags & 4096) != 0;
	}
	
	/**
	 * Sets a flag to indicate that this item is currently fetching its thumbnail.
	 * If the thumbnail is currently being loaded, the method returns
	 * <code>false</code>.
	 * 
	 * @return whether this gallery item will be initiating the loading process
	 */
	public final boolean tryBeginLoad() {
		// Returns true once, then false until setStatus clears bit 256.
		if ((flags & 256) != 0) {
			return false;
		} else {
			flags |= 256;
			return true;
		}
	}
	
	/**
	 * Sets a flag to indicate that this item is currently loading its bitmap.
	 * If the bitmap is currently being loaded, the method returns
	 * <code>false</code>.
	 * 
	 * @return whether this gallery item will be initiating the loading process
	 */
	public final boolean tryBeginBitmapLoad() {
		// Returns true once, then false until setBitmap clears bit 512.
		if ((flags & 512) != 0) {
			return false;
		} else {
			flags |= 512;
			return true;
		}
	}
	
	/**
	 * Returns the bitmap associated to this gallery item.
	 * 
	 * @return the bitmap of this gallery item
	 */
	public final Bitmap getBitmap() {
		// Null when no bitmap was set, when null was set, or when the bitmap was reclaimed.
		return bitmapRef != null ? bitmapRef.get() : null;
	}
	
	/**
	 * Returns whether the photo holds a location.
	 * 
	 * @return whether the photo holds a location
	 */
	public final boolean hasLocation() {
		return (flags & 1) != 0;
	}
	
	/**
	 * Returns whether the photo holds sound.
	 * 
	 * @return whether the photo holds sound
	 */
	public final boolean hasSound() {
		return (flags & 2) != 0;
	}
	
	/**
	 * Returns the place where the photo was taken.
	 * 
	 * @return the place found from the photo's location, or null
	 */
	public final String getLocation() {
		return location;
	}
	
	/**
	 * Returns whether the photo is on the server.
	 * 
	 * @return whether the photo is on the server
	 */
	public final boolean isUploaded() {
		return (flags & 65536) != 0;
	}
}
