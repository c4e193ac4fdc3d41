package com.lanlarel.sfera;

/**
 * A callback which receives a single integer value.
 */
public interface SaveListener {
	
	/**
	 * Called with the value reported by the caller.
	 * 
	 * @param oldPosition the reported value
	 */
	public void onSaveResult(int oldPosition);
}
