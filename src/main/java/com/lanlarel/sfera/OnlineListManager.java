package com.lanlarel.sfera;

import java.util.ArrayList;

/**
* An object which helps in maintaining a limited number of HTTP requests coming from a particular list.
*/
public final class OnlineListManager {
	
	/** The requests which are currently active on a separate thread. */
	ArrayList activeRequests;
	
	/** The requests which are waiting for available threads. */
	ArrayList queuedRequests;
	
	/** The maximum number of simultaneous HTTP requests that we are allowed to have. */
	private int maxActive;
	
	/**
	 * Class constructor.
	 */
	OnlineListManager() {
		activeRequests = new ArrayList();
		queuedRequests = new ArrayList();
		// At most 10 requests run at once; any further requests wait in the queue.
		maxActive = 10;
	}
	
	/**
	 * Removes a finished request from the active requests and moves the first queued request, if
	 * any, into the active requests and starts it.
	 * 
	 * @param manager the manager which scheduled the request
	 * @param request the finished request
	 */
	static void requestFinished(OnlineListManager manager, HttpRequest request) {
		// Removal compares requests with equals, and a request that is not active is removed
		// without error.
		manager.activeRequests.remove(request);
		if (manager.queuedRequests.size() > 0) {
			// Requests start in first-in, first-out order, and each finished request starts at
			// most one waiting request.
			manager.activeRequests.add((HttpRequest) manager.queuedRequests.get(0));
			((HttpRequest) manager.queuedRequests.get(0)).start();
			manager.queuedRequests.remove(0);
		}
	}
	
	/**
	 * Cancels all HTTP requests currently executing or pending execution.
	 */
	final void cancelAll() {
		// Queued requests were never started, so they are dropped without being cancelled.
		int size = activeRequests.size();
		for (int i = 0; i < size; i++) {
			((HttpRequest) activeRequests.get(i)).cancel(true);
		}
		activeRequests.clear();
		queuedRequests.clear();
	}
	
	/**
	 * Adds a new HttpRequest object to be executed.
	 * 
	 * @param item an HttpRequest object which is to be scheduled for execution
	 */
	final void enqueue(HttpRequest item) {
		// The manager is set before start, so the request can report back through requestFinished.
		item.manager = this;
		if (activeRequests.size() < maxActive) {
			activeRequests.add(item);
			item.start();
		} else {
			queuedRequests.add(item);
		}
	}
}
