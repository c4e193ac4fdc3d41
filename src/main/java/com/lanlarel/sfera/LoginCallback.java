package com.lanlarel.sfera;

/**
 * Receives the outcome of a login attempt as success or failure.
 */
public interface LoginCallback {
	void onSuccess();
	void onFailure();
}
