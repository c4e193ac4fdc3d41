/*
 * Callback that hands its implementer one integer status.
 */
package com.lanlarel.sfera;

public interface ResultCallback {

	public abstract void onResult(int status);
}
