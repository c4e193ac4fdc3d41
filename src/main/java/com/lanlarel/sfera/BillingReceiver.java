package com.lanlarel.sfera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Market's broadcasts (IN_APP_NOTIFY, RESPONSE_CODE, PURCHASE_STATE_CHANGED) and
 * hands them to StoreBillingService.
 */
public final class BillingReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent serviceIntent;
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// Ask the Market for the purchase information of the notification.
			serviceIntent = new Intent("com.lanlarel.sfera.GET_PURCHASE_INFORMATION");
			serviceIntent.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
				|| "com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			serviceIntent = new Intent(intent);
		} else {
			return;
		}
		serviceIntent.setClass(context, StoreBillingService.class);
		context.startService(serviceIntent);
	}
}
