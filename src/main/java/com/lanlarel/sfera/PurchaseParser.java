package com.lanlarel.sfera;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the Market's signed purchase data (sent with PURCHASE_STATE_CHANGED) into PurchaseResult
 * objects.
 */
final class PurchaseParser {

	/**
	 * Parses the signed JSON of a purchase state change: a nonce and the orders.
	 *
	 * @param signedData the Market's JSON
	 * @param signature the Market's signature of signedData
	 * @return the orders, or null when the data or its signature is missing, the data is unreadable
	 *         or it carries no nonce of ours (the signature itself is verified by the receipt server)
	 */
	static ArrayList parse(String signedData, String signature) {
		if (signedData == null || TextUtils.isEmpty(signature))
			return null;
		ArrayList purchases = new ArrayList();
		try {
			JSONObject json = new JSONObject(signedData);
			long nonce = json.optLong("nonce");
			if (!NonceStore.isNonceKnown(nonce))
				return null;
			NonceStore.removeNonce(nonce);
			JSONArray orders = json.optJSONArray("orders");
			int count = (orders != null) ? orders.length() : 0;
			for (int i = 0; i < count; i++) {
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new PurchaseResult(PurchaseState.fromOrdinal(order.getInt("purchaseState")),
						order.has("notificationId") ? order.getString("notificationId") : null,
						order.optString("orderId", ""),
						order.getString("productId"),
						order.getLong("purchaseTime"),
						order.optString("developerPayload", null)));
			}
		} catch (Throwable e) {
			return null;
		}
		return purchases;
	}
}
