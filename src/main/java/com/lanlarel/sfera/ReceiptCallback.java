package com.lanlarel.sfera;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * A callback class which handles the server's answer to a receipt confirmation message and
 * reports the result of each purchase to the billing listener.
 */
final class ReceiptCallback extends ResponseCallback {
	
	/** The list of purchases which were being processed in this receipt confirmation message. */
	private final List purchases;
	
	/** The context object used to initiate message confirmation with the Google Play service. */
	private final Context context;
	
	/**
	 * Class constructor.
	 * 
	 * @param purchases the list of purchases which were being processed in this receipt
	 * confirmation message
	 * @param context the context object used to initiate message confirmation with the Google Play
	 * service
	 */
	ReceiptCallback(List purchases, Context context) {
		this.purchases = purchases;
		this.context = context;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] response) {
		try {
			if (response != null) {
				// Non-numeric text throws and is swallowed, so neither confirmation nor any report
				// happens.
				int total = Integer.parseInt(new String(response, "UTF-8"));
				// A negative total also confirms the notifications, even though it is reported as
				// 3.
				if (total != 0) {
					// Confirm the notifications of all processed purchases.
					String[] notificationIds = new String[purchases.size()];
					// Every purchase in the list is confirmed together in one service call.
					for (int i = 0; i < purchases.size(); i++) {
						notificationIds[i]
							= ((PurchaseResult) purchases.get(i)).notificationId;
					}
					Intent confirmIntent = new Intent(
						"com.lanlarel.sfera.CONFIRM_NOTIFICATION");
					confirmIntent.setClass(context, StoreBillingService.class);
					confirmIntent.putExtra("notification_id", notificationIds);
					context.startService(confirmIntent);
				}
				// Report 0 on a positive answer, 3 otherwise.
				int result = (total > 0) ? 0 : 3;
				// Each purchase gets the same result code; without a manager or listener, results
				// are dropped after confirmation.
				if (BillingManager.instance != null &&
						BillingManager.instance.listener != null) {
					for (PurchaseResult purchase : (List<PurchaseResult>) purchases) {
						BillingManager.instance.listener
							.onPurchaseResult(purchase.productId, result);
					}
				}
			}
		} catch (Throwable t) {
		}
	}
}
