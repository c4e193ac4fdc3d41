/*
 * Base callback for HTTP replies; subclasses must handle the response, and progress reporting is
 * optional.
 */
package com.lanlarel.sfera;

public abstract class ResponseCallback {
	public abstract void onResponse(HttpRequest request, byte[] responseData);
	public void onProgress(float value){}
}
