/*
 * Asks the billing service for purchase information about the given notification ids. Each send
 * makes a new nonce from NonceStore and puts it in the bundle with the ids. If the remote call
 * throws, the base handling runs and the nonce is removed. The reply's REQUEST_ID, or
 * StoreBillingService.lastRequestId when the key is absent, becomes the request id.
 */
package com.lanlarel.sfera;

import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseInfoRequest extends BillingRequest {
    private StoreBillingService service;
    private long nonce;
    private String[] notifyIds;

    public PurchaseInfoRequest(StoreBillingService service, int responseCode, String[] notifyIds) {
        super(service, responseCode);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // Runs after the base handling, so the nonce of a failed send is not left in NonceStore.
        NonceStore.removeNonce(this.nonce);
    }

    @Override
    protected final long sendRequestImpl() throws RemoteException {
        // A fresh nonce on every call, stored in the field so onRemoteException can remove it.
        this.nonce = NonceStore.generateNonce();
        Bundle request = this.createRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", this.nonce);
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        return StoreBillingService.marketBillingService.sendBillingRequest(request).getLong("REQUEST_ID", StoreBillingService.lastRequestId);
    }
}
