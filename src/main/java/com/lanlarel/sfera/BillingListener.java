package com.lanlarel.sfera;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Used for getting notified when a purchase request has been fulfilled, along with the provision
 * of the item that was purchased.
 */
public interface BillingListener {
	
	/**
	 * This callback is invoked with a pending intent and the intent that goes with it.
	 * 
	 * @param notification a pending intent related to the purchase
	 * @param response an intent which goes with the pending intent
	 */
	void launchPurchaseIntent(PendingIntent notification, Intent response);
	
	/**
	 * This callback is invoked when the status of a purchase changes.
	 * 
	 * @param productId the identifier of the purchase
	 * @param response a call-back status code
	 */
	void onPurchaseResult(String productId, int response);
	
	/**
	 * This callback is invoked when a purchase operation has finished.
	 */
	void showProgress();

    /**
     * This callback is invoked with the new enabled state.
     *
     * @param val the new enabled state
     */
    void onBillingSupported(boolean val);
}
