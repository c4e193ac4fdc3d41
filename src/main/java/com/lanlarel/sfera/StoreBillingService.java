/*
 * Runs an Android service that talks to the Play Store billing service over a bound connection and
 * handles the billing broadcasts delivered to it. Public methods build request objects and call
 * runRequest. The connection, the request queue and the map from request id to request are static,
 * so all instances share them. When the connection comes up, onServiceConnected sends the queued
 * requests in order. onStart routes each incoming action to confirming notifications, fetching
 * purchase details, handling new purchases or passing a response code back to its request.
 */
package com.lanlarel.sfera;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class StoreBillingService extends Service implements ServiceConnection {
	
	/**
	 * Set on connect and cleared on disconnect or remote error, so null means the binding has to
	 * be made again.
	 */
	static IMarketBillingService marketBillingService;
	static long lastRequestId = -1;
	static LinkedList pendingRequests = new LinkedList();
	/**
	 * Keyed by the request id the store echoes back in RESPONSE_CODE; the lookup there boxes a
	 * long, so keys must be Long objects to match.
	 */
	static HashMap requestsById = new HashMap();
	
	private boolean confirmNotifications(int startId, String[] _notifyIds) {
		return new ConfirmNotificationsRequest(this, startId, _notifyIds).runRequest();
	}
	
	public final void attachContext(Context context) {
		attachBaseContext(context);
	}
	
	/**
	 * Returns false instead of throwing when binding is refused by a SecurityException;
	 * BIND_AUTO_CREATE starts the store's service if it is not running.
	 */
	final boolean bindMarketService() {
		try {
			return bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			return false;
		}
	}
	
	public final boolean checkPurchases() {
		return new CheckBillingSupportedTask(this).runRequest();
	}
	
	// The Market's service died: forget it, the next request binds again.
	static void onRemoteError() {
		marketBillingService = null;
	}
	
    /**
     * Returns null, so clients cannot bind to this service; it is driven only through start
     * intents.
     */
    public IBinder onBind(Intent intent) { return null; }
    
    public void onServiceConnected(ComponentName arg0, IBinder service) {
    	int maxStartId = -1;
    	marketBillingService = IMarketBillingService.Stub.asInterface(service);
        // Send queued requests; stop once the queue is drained, rebind if one must be retried.
        for (;;) {
			BillingRequest peek = (BillingRequest) pendingRequests.peek();
			if (peek == null) {
				// Only the highest start id seen is stopped, so a start that arrived later keeps
				// the service alive.
				if (maxStartId >= 0) stopSelf(maxStartId);
				return;
			}
			// A result of 1 means sent: the request leaves the queue and its getResponseCode value
			// competes for the start id to stop with. A result of 0 breaks out and rebinds with
			// the request still queued. Any other value drops the request and moves on.
			int responseCode = peek.sendRequest();
			if (responseCode == 1) {
				pendingRequests.remove();
				if (maxStartId < peek.getResponseCode()) maxStartId = peek.getResponseCode();
				continue;
			}
			if (responseCode == 0) break;
			pendingRequests.remove();
        }
        bindMarketService();
    }
    
    public void onServiceDisconnected(ComponentName arg0) { marketBillingService = null; }
    
    public void onStart(Intent intent, int startId) {
    	String action = intent.getAction();
        if ("com.lanlarel.sfera.CONFIRM_NOTIFICATION".equals(action)) {
            confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
		} else if ("com.lanlarel.sfera.GET_PURCHASE_INFORMATION".equals(action)) {
			String[] notifyIds = { intent.getStringExtra("notification_id") };
			new PurchaseInfoRequest(this, startId, notifyIds).runRequest();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			ArrayList purchases = PurchaseParser.parse(signedData, signature);
			// On a null parse result no purchase is handled and nothing is confirmed.
			if (purchases == null) return;
			ArrayList toNotify = new ArrayList();
			ArrayList toRegister = new ArrayList();
			Iterator iter = purchases.iterator();
			while (iter.hasNext()) {
				PurchaseResult res = (PurchaseResult) iter.next();
                // Purchases without a notification id are skipped. One that
                // BillingManager.onPurchase accepts is confirmed to the store; otherwise it is
                // sent on as a receipt together with the original signed data and signature.
                if (res.notificationId != null) {
                	if (BillingManager.onPurchase(res)) {
                		toNotify.add(res.notificationId);
					} else {
						toRegister.add(res);
					}
                }
			}
			if (!toRegister.isEmpty())
				BillingManager.sendReceipt(getApplicationContext(), toRegister, signedData, signature);
			if (!toNotify.isEmpty()) confirmNotifications(startId, (String[]) toNotify.toArray(new String[toNotify.size()]));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing response_code extra falls back to RESULT_ERROR's ordinal, so the request
            // is told of an error.
            BillingResponseCode responseCode = BillingResponseCode.fromCode(intent.getIntExtra("response_code", BillingResponseCode.RESULT_ERROR.ordinal()));
            BillingRequest request = (BillingRequest) requestsById.get(requestId);
            if (request != null) request.onResult(responseCode);
            // The entry is removed even when no request matched, so each id is answered at most
            // once.
            requestsById.remove(requestId);
        }
    }
    
    public final boolean requestPurchase(String productId, String payload) {
        return new PurchaseRequestTask(this, productId, payload).runRequest();
    }
    
    public final void unbindMarketService() {
        // Unbinding while not bound throws IllegalArgumentException; ignoring it lets this be
        // called more than once.
        try { unbindService(this); } catch (IllegalArgumentException ignored) {}
    }
}
