/*
 * Billing request that asks the billing service to buy one product. It sends REQUEST_PURCHASE with
 * the item id and, if one is given, a developer payload. A returned purchase intent is handed to
 * BillingManager to launch. A RESULT_OK result notifies BillingManager that the request completed.
 */
package com.lanlarel.sfera;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

// 구매 요청 태스크
final class PurchaseRequestTask extends BillingRequest {
	private StoreBillingService service;

	private String payload;
	private String sku;

	public PurchaseRequestTask(StoreBillingService service, String productId, String developerPayload)
	{
		super(service, -1);
		this.service = service;
		sku = productId;
		payload = developerPayload;
	}

	@Override
	protected final void onResult(BillingResponseCode result)
	{
		if (result == BillingResponseCode.RESULT_OK)
		{
			service.getApplicationContext();
			BillingManager.notifyComplete();
		}
	}

	@Override
	protected final long sendRequestImpl() throws RemoteException
	{
		Bundle request = createRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", sku);
		if (payload != null)
			request.putString("DEVELOPER_PAYLOAD", payload);

		// 결제 서비스에 요청을 보낸다.
		Bundle response = StoreBillingService.marketBillingService.sendBillingRequest(request);

		// Parse response data.
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");

		// Without a purchase intent, nothing is launched and the service's last request id is
		// returned.
		if (pendingIntent == null)
			return StoreBillingService.lastRequestId;

		// An empty fill-in Intent adds nothing to the purchase intent when it is sent.
		BillingManager.onPurchaseIntent(pendingIntent, new Intent());

		// REQUEST_ID falls back to lastRequestId when the response does not contain it.
		return response.getLong("REQUEST_ID", StoreBillingService.lastRequestId);
	}
}
