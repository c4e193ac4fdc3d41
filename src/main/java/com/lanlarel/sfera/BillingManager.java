/*
 * Keeps one shared billing manager that connects a store billing service to a UI listener and
 * posts purchase receipts to a server. init() creates the single instance, startService() must run
 * before the instance methods that call the service, and setListener() supplies the receiver of
 * events. The static methods are the entry points for billing events; each forwards only when both
 * the instance and its listener exist, otherwise the event is dropped.
 */
package com.lanlarel.sfera;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;
import java.util.List;

public final class BillingManager {

	static BillingManager instance;
	/**
	 * Product ids whose successful purchases onPurchase keeps from the listener.
	 */
	private static final String PRODUCTS[] = { "com.lanlarel.sfera.one",
		"com.lanlarel.sfera.tent",
		"com.lanlarel.sfera.fiftyt",
		"com.lanlarel.sfera.hundredt"
	};

	private StoreBillingService service;
	BillingListener listener;

	public final void startService(Context context) {
		service = new StoreBillingService();
		service.attachContext(context);
	}

	public final void setListener(BillingListener b) {
		listener = b;
	}

	/**
	 * Returns whatever requestPurchase gives for this sku with an empty second argument; service
	 * is only set by startService.
	 */
	public final boolean isPurchased(String sku) {
		return service.requestPurchase(sku, "");
	}

	public final boolean isConnected() {
		return service.checkPurchases();
	}

	public final void stopService() {
		service.unbindMarketService();
	}

	public static void init() {
		if (instance == null) {
			instance = new BillingManager();
		}
	}

	public static void onPurchaseIntent(PendingIntent intent, Intent data) {
		if ((instance != null) && (instance.listener != null)) {
			instance.listener.launchPurchaseIntent(intent, data);
		}
	}

	/**
	 * Nothing is sent when no device id is available; request id 0 with method 1 makes HttpRequest
	 * send a form-encoded POST, and ReceiptCallback receives the list and context.
	 */
	public static void sendReceipt(Context context, List list, String receipt, String signature) {
		// Send the receipt to our server
		String deviceId = DeviceUtils.getDeviceId2(context);
		if (deviceId != null) {
			HttpRequest request = new HttpRequest("https://receipts.example/api/regist_receipt.php",
							0,
							1,
							new ReceiptCallback(list, context));
			request.addField("did", deviceId);
			// If encoding throws, the request still starts, carrying only the fields added so far.
			try {
				request.addField("receipt", URLEncoder.encode(receipt, "UTF-8"));
				request.addField("signature", URLEncoder.encode(signature, "UTF-8"));
			} catch (Throwable err) {
			}
			request.start();
		}
	}

	public static void onBillingSupported(boolean state) {
		if ((instance != null) && (instance.listener != null)) {
			instance.listener.onBillingSupported(state);
		}
	}

	/**
	 * Returns false only for a PURCHASED result whose productId is in PRODUCTS, and only then is
	 * the listener skipped; a PURCHASED result for an unlisted id is reported with status 3.
	 */
	public static boolean onPurchase(PurchaseResult result) {
		boolean ret = true;
		if (result.type == PurchaseState.PURCHASED) {
			String currentSku;
			for (String aPRODUCT : PRODUCTS) {
				currentSku = aPRODUCT;
				if (currentSku.equals(result.productId)) {
					ret = false;
				}
			}
		}
		if ((ret) && (instance != null) && (instance.listener != null)) {
			// Maps CANCELED to 1, REFUNDED to 2 and every other type to 3.
			int status = (result.type == PurchaseState.CANCELED) ? 1
							: ((result.type == PurchaseState.REFUNDED) ? 2
											: 3);
			instance.listener.onPurchaseResult(result.productId, status);
		}
		return ret;
	}

	public static BillingManager getInstance() {
		return instance;
	}

	public static void notifyComplete() {
		if ((instance != null) && (instance.listener != null)) {
			instance.listener.showProgress();
		}
	}
}
