package com.lanlarel.sfera;

/**
 * A callback told how saving a photo ended.
 */
public interface SaveListener {
	
	/**
	 * Called when the photo file is written or could not be.
	 * 
	 * @param result 0 when saved, 1 when the file could not be written, 2 when encoding failed
	 */
	public void onSaveResult(int result);
}
