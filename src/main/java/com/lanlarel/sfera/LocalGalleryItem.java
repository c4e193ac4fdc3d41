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
	
	/** The server address where the thumbnail of this gallery entry resides. */
	private String url;
	
	/** The timestamp of when this gallery item was marked for upload. */
	private long lastModified;
	
	/** The position of this gallery item in the local gallery. */
	private int position;
	
	/** The thumbnail image associated to this gallery item. */
	private SoftReference bitmapRef;
	
	/** The view associated to this gallery item, recycled once outside the visible screen. */
	private View view;
	
	/** The status bits of this gallery item. */
	private int flags;
	
	/** The pending server address of an image to download. */
	private String pendingUrl;
	
	/**
	 * Class constructor.
	 * 
	 * @param name the name of the file to be loaded
	 * @param url the server address from which the content of the gallery item needs to be
	 * downloaded
	 * @param lastModified the timestamp of when this gallery item was marked for upload
	 * @param position the position of this gallery item in the local gallery
	 * @param waiting whether this item starts out selected
	 */
	LocalGalleryItem(String name, String url, long lastModified, int position, boolean waiting) {
		this.name = name;
		this.url = url;
		this.lastModified = lastModified;
		this.position = position;
		if (waiting) {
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
		bitmapRef = new SoftReference(bitmap);
		flags &= -513;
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
	 * Associates a pending URL to this gallery item, for download of the content.
	 * 
	 * @param url the pending server address of an image to download, or null, for none
	 */
	public final void setPendingUrl(String url) {
		pendingUrl = url;
	}
	
	/**
	 * Updates this gallery item's parameters.
	 * 
	 * @param newName the new name of this gallery item
	 * @param pending whether this gallery item is marked for upload to the server
	 * @param dirty whether this gallery item has been extended on the server
	 */
	public final void update(String newName, boolean pending, boolean dirty) {
		if (newName != null) {
			name = newName;
		}
		if (pending) {
			flags &= -2;
			pendingUrl = null;
		}
		if (dirty) {
			flags &= -3;
		}
	}
	
	/**
	 * Selects or deselects this gallery item.
	 * 
	 * @param selected whether to select or deselect this gallery item
	 */
	public final void setSelected(boolean selected) {
		if (selected) {
			flags |= 65536;
		} else {
			flags &= -65537;
		}
	}
	
	/**
	 * Updates this gallery item's statuses.
	 * 
	 * @param ready whether this gallery item is ready for viewing
	 * @param pending whether this gallery item is marked for upload to the server
	 * @param dirty whether this gallery item has been extended on the server
	 */
	public final void setStatus(boolean ready, boolean pending, boolean dirty) {
		if (ready) {
			flags |= 1;
		}
		if (pending) {
			flags |= 2;
		}
		if (dirty) {
			flags |= 4;
		}
		flags |= 4096;
		flags &= -257;
	}
	
	/**
	 * Returns the server address at which this gallery item's thumbnail resides.
	 * 
	 * @return the server address of this gallery item's thumbnail
	 */
	public final String getUrl() {
		return url;
	}
	
	/**
	 * Returns the timestamp of when this gallery item was marked for upload.
	 * 
	 * @return the timestamp of this gallery item
	 */
	public final long getLastModified() {
		return lastModified;
	}
	
	/**
	 * Returns the position of this gallery item in the local gallery.
	 * 
	 * @return the current position in the files array
	 */
	public final int getPosition() {
		return position;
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
		return bitmapRef != null ? (Bitmap) bitmapRef.get() : null;
	}
	
	/**
	 * Returns whether this gallery item is pending for upload.
	 * 
	 * @return whether this gallery item is pending for upload to the server
	 */
	public final boolean isPending() {
		return (flags & 1) != 0;
	}
	
	/**
	 * Returns whether this gallery item has been previously extended.
	 * 
	 * @return whether this gallery item has ever been extended on the server
	 */
	public final boolean isDirty() {
		return (flags & 2) != 0;
	}
	
	/**
	 * Returns the pending server address of an image to download.
	 * 
	 * @return the pending URL associated with this gallery item
	 */
	public final String getPendingUrl() {
		return pendingUrl;
	}
	
	/**
	 * Returns whether this gallery item is selected.
	 * 
	 * @return whether this gallery item is selected
	 */
	public final boolean isSelected() {
		return (flags & 65536) != 0;
	}
}
