/*
 * Sends a CONFIRM_NOTIFICATIONS billing request that carries the given notification ids, and
 * returns the request id from the billing service's reply bundle.
 */
package com.lanlarel.sfera;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {
	private StoreBillingService service2;
	private String[] notifyIds;
	
	public ConfirmNotificationsRequest(StoreBillingService service1, int id, String[] notifyIds) {
		super(service1, id);
		service2 = service1;
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long sendRequestImpl() throws RemoteException {
		Bundle localBundle = createRequestBundle("CONFIRM_NOTIFICATIONS");
		localBundle.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle localBundle2 = StoreBillingService.marketBillingService.sendBillingRequest(localBundle);
	    // If the reply bundle has no REQUEST_ID, StoreBillingService.lastRequestId is returned
	    // instead.
	    return localBundle2.getLong("REQUEST_ID", StoreBillingService.lastRequestId);
	}
}
