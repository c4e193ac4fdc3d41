// Stand-in for the Android Market's in-app billing service (the Market app's MarketBillingService,
// which apps bind with the action "com.android.vending.billing.MarketBillingService.BIND"); the
// Market cannot be had here. It answers the billing requests (CHECK_BILLING_SUPPORTED,
// REQUEST_PURCHASE with a PURCHASE_INTENT, GET_PURCHASE_INFORMATION, CONFIRM_NOTIFICATIONS) as the
// Market does and sends the Market's broadcasts (RESPONSE_CODE, IN_APP_NOTIFY,
// PURCHASE_STATE_CHANGED) to the app, as a user who does not pay: every purchase ends cancelled.
// Only a test's own call, answerPaid(true), makes its user pay; then it notifies the app and sends
// the order signed, with the app's nonce. It signs with a key of its own, made when it starts: no
// one knows it, as no one here can check the Market's real signatures.
// On the test JVM (Robolectric stands in for the device) install(app) makes it the service that
// binding "com.android.vending.billing.MarketBillingService.BIND" reaches.
package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MarketBillingService extends IMarketBillingService.Stub {

	/** The action the app binds the Market's billing service with. */
	public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	/** The Market's billing service. */
	public static final ComponentName COMPONENT =
			new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private final SecureRandom random = new SecureRandom();
	private final KeyPair key;
	private boolean supported = true;
	private boolean paid;
	private long lastRequestId;
	/** Orders the app has not confirmed yet, by notification id. */
	private final Map<String, JSONObject> unconfirmed = new LinkedHashMap<>();

	/** @param context the device's context, to send the Market's broadcasts */
	public MarketBillingService(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024, random);
			key = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Installs a new stand-in Market on Robolectric's device: binding the Market's billing service
	 * reaches it from then on (ShadowApplication.setComponentNameAndServiceForBindServiceForIntent,
	 * called by reflection as the app's sources do not see Robolectric).
	 *
	 * @param app the application under test
	 * @return the Market, for a test's own calls
	 */
	public static MarketBillingService install(Application app) {
		MarketBillingService market = new MarketBillingService(app);
		try {
			Object shadow = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", Application.class)
					.invoke(null, app);
			shadow.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent", Intent.class,
					ComponentName.class, IBinder.class).invoke(shadow, new Intent(BIND).setPackage(COMPONENT.getPackageName()), COMPONENT, market);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("the stand-in Market installs on Robolectric only", e);
		}
		return market;
	}

	/** A test's own call: whether in-app billing is available to the user (it is unless told). */
	public synchronized void setBillingSupported(boolean supported) {
		this.supported = supported;
	}

	/** A test's own call: the user pays for what he buys (he does not unless told). */
	public synchronized void answerPaid(boolean paid) {
		this.paid = paid;
	}

	/** @return how many paid orders the app has not confirmed (CONFIRM_NOTIFICATIONS) */
	public synchronized int unconfirmedNotifications() {
		return unconfirmed.size();
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request != null ? request.getString("BILLING_REQUEST") : null;
		String packageName = request != null ? request.getString("PACKAGE_NAME") : null;
		if (method == null || packageName == null || request.getInt("API_VERSION") != 1) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		if (!supported) {
			response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return response;
		}
		if (method.equals("CHECK_BILLING_SUPPORTED")) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
			return response;
		}
		long requestId = ++lastRequestId;
		try {
			if (method.equals("REQUEST_PURCHASE")) {
				String itemId = request.getString("ITEM_ID");
				if (itemId == null) {
					response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
					return response;
				}
				// The checkout screen the app launches.
				Intent checkout = new Intent("com.android.vending.billing.PURCHASE");
				checkout.setPackage(COMPONENT.getPackageName());
				checkout.putExtra("ITEM_ID", itemId);
				checkout.putExtra("PACKAGE_NAME", packageName);
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId,
						checkout, PendingIntent.FLAG_IMMUTABLE));
				if (paid) {
					String notificationId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
					JSONObject order = new JSONObject();
					order.put("notificationId", notificationId);
					order.put("orderId", (random.nextLong() & Long.MAX_VALUE) + "." + requestId);
					order.put("packageName", packageName);
					order.put("productId", itemId);
					order.put("purchaseTime", System.currentTimeMillis());
					order.put("purchaseState", 0);
					if (request.getString("DEVELOPER_PAYLOAD") != null)
						order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
					unconfirmed.put(notificationId, order);
					sendResponseCode(packageName, requestId, RESULT_OK);
					Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
					notify.putExtra("notification_id", notificationId);
					broadcast(packageName, notify);
				} else {
					// The user leaves the checkout without paying.
					sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
				}
			} else if (method.equals("GET_PURCHASE_INFORMATION")) {
				JSONArray orders = new JSONArray();
				String[] notifyIds = request.getStringArray("NOTIFY_IDS");
				for (int i = 0; notifyIds != null && i < notifyIds.length; i++) {
					JSONObject order = unconfirmed.get(notifyIds[i]);
					if (order != null && order.getString("packageName").equals(packageName))
						orders.put(order);
				}
				JSONObject data = new JSONObject();
				data.put("nonce", request.getLong("NONCE"));
				data.put("orders", orders);
				String signedData = data.toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(key.getPrivate());
				signer.update(signedData.getBytes("UTF-8"));
				Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
				changed.putExtra("inapp_signed_data", signedData);
				changed.putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
				broadcast(packageName, changed);
				sendResponseCode(packageName, requestId, RESULT_OK);
			} else if (method.equals("CONFIRM_NOTIFICATIONS")) {
				String[] notifyIds = request.getStringArray("NOTIFY_IDS");
				for (int i = 0; notifyIds != null && i < notifyIds.length; i++)
					unconfirmed.remove(notifyIds[i]);
				sendResponseCode(packageName, requestId, RESULT_OK);
			} else {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return response;
			}
		} catch (Exception e) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		broadcast(packageName, intent);
	}

	private void broadcast(String packageName, Intent intent) {
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}
}
