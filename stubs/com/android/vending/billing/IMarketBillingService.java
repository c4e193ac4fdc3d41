// Stand-in for the Android Market's in-app billing interface (com.android.vending.billing.IMarketBillingService,
// normally generated from the Market's IMarketBillingService.aidl); the real one lives in the Market app and
// cannot be had here. Shape as the aidl tool generates it: Stub.asInterface(IBinder), sendBillingRequest(Bundle).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	/** Sends a billing request (BILLING_REQUEST, API_VERSION, PACKAGE_NAME, ...) and returns the Market's answer. */
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
