/*
 * Billing request that sends a CHECK_BILLING_SUPPORTED bundle through the billing service. It
 * reports to BillingManager whether the response code equals RESULT_OK's ordinal. It returns the
 * service's last request id rather than one taken from the response.
 */
package com.lanlarel.sfera;

import android.os.Bundle;
import android.os.RemoteException;

// 구글플레이 결제 사용 가능한지 체크하는 태스크
final class CheckBillingSupportedTask extends BillingRequest {
	private StoreBillingService service;

	public CheckBillingSupportedTask(StoreBillingService service)
	{
		super(service, -1);
		this.service = service;
	}

	@Override
	protected final long sendRequestImpl() throws RemoteException
	{
		Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = StoreBillingService.marketBillingService.sendBillingRequest(request);
		BillingManager.onBillingSupported(response.getInt("RESPONSE_CODE") == BillingResponseCode.RESULT_OK.ordinal());
		return StoreBillingService.lastRequestId;
	}
}
