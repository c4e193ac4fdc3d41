package com.lanlarel.sfera;

/**
 * A callback used to signal that the content of an object has finished its loading procedure.
 */
public interface ContentCallback {
	
	/**
	 * ContentCallback implementations can handle the completion of load operations with this
	 * callback method.
	 */
	public void onDone();
}
