/*
 * Base class for requests sent to the bound billing service. runRequest calls sendRequest, which
 * calls the subclass's sendRequestImpl only while StoreBillingService.marketBillingService is set.
 * It then files the returned id in StoreBillingService.requestsById so a later response can be
 * matched to it. When no service is bound, the request is added to pendingRequests once
 * bindMarketService succeeds. Remote failures reach onRemoteException, which subclasses extend.
 */
package com.lanlarel.sfera;

import android.os.Bundle;
import android.os.RemoteException;

abstract class BillingRequest {

    private long requestId;
    private StoreBillingService service;
    private final int responseCode;

    public BillingRequest(StoreBillingService service, int responseCode) {
        super();
        this.service = service;
        this.responseCode = responseCode;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    /**
     * Starts every request with the method name, API version 1 and the service's package name;
     * subclasses add their own keys to the returned bundle.
     */
    protected final Bundle createRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", this.service.getPackageName());
        return request;
    }

    protected void onRemoteException(RemoteException e) {
    	StoreBillingService.onRemoteError();
    }

    protected void onResult(BillingResponseCode result) {
    }

    /**
     * True when the request was sent now or queued for binding; false when sendRequest gave -1 or
     * binding failed.
     */
    public final boolean runRequest() {
        boolean success = true;
        int i = this.sendRequest();
        if(i == 1) {
            return success;
        }

        // not connected yet: queue the request until the service is bound
        if(i == 0 && this.service.bindMarketService()) {
            StoreBillingService.pendingRequests.add(this);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Gives 1 when sent, -1 on a non-remote throwable, and 0 when no service is bound or a
     * RemoteException was caught, so runRequest then tries binding and queueing.
     */
    public final int sendRequest() {
        if(StoreBillingService.marketBillingService != null) {
            try {
                this.requestId = this.sendRequestImpl();
                // Negative ids are not registered, so no response can be matched back to this
                // request.
                if(this.requestId >= 0) {
                    StoreBillingService.requestsById.put(Long.valueOf(this.requestId), this);
                }

                return 1;
            } catch(RemoteException e) {
                this.onRemoteException(e);
            } catch(Throwable e) {
                return -1;
            }
        }
        return 0;
    }

    protected abstract long sendRequestImpl() throws RemoteException;
}
