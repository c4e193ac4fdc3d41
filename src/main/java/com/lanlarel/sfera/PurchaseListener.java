/*
 * Drives the in-app purchase UI for the account screen. showProgress and onPurchaseResult share a
 * counter so that one non-cancelable progress dialog stays up while purchases are pending.
 * launchPurchaseIntent starts the purchase intent, preferring Activity.startIntentSender found by
 * reflection and falling back to PendingIntent.send. Results show a success or failure dialog
 * naming the product. onBillingSupported records billing availability on the activity and passes a
 * waiting item to isPurchased.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Toast;

import java.lang.reflect.Method;

// Account 구매 리스너
final class PurchaseListener implements BillingListener {
	final AccountActivity activity;

	/**
	 * Set on the first launch, so the reflective lookup runs only once. If that lookup fails,
	 * startIntentSenderMethod stays null.
	 */
	private boolean billingReady;
	private Method startIntentSenderMethod;
	/**
	 * Count of purchases begun by showProgress and not yet answered with result 0 or 3.
	 */
	private int pendingPurchases;
	private ProgressDialog progressDialog;

	PurchaseListener(AccountActivity activity)
	{
		this.activity = activity;
		this.billingReady = false;
		this.startIntentSenderMethod = null;
		this.pendingPurchases = 0;
	}

	@Override
	public final void showProgress()
	{
		// 구매를 여러번 해도 progressDialog는 한번만 열린다
		// 모든 구매가 끝나면 progressDialog를 닫는다(pendingPurchases = 0)
		if (pendingPurchases == 0)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(R.string.account_purchasing_m));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		// For example, two purchases in a row open one dialog and leave the count at 2. The dialog
		// closes only after both results arrive.
		pendingPurchases++;
	}

	@Override
	public final void launchPurchaseIntent(PendingIntent intent, Intent fillInIntent)
	{
		if (!billingReady)
		{
			billingReady = true;

			// Find startIntentSender method in Activity class.
			try {
				// If the lookup throws, the method stays null and every later launch uses
				// PendingIntent.send instead.
				startIntentSenderMethod = Activity.class.getMethod("startIntentSender",
						IntentSender.class, Intent.class, int.class, int.class, int.class);
			} catch (Throwable e) {
				startIntentSenderMethod = null;
			}
		}

		if (startIntentSenderMethod != null)
		{
			try {
				// The three zeros are flagsMask, flagsValues and extraFlags, so the fill-in intent
				// is applied with no flag changes.
				startIntentSenderMethod.invoke(activity, intent.getIntentSender(), fillInIntent, 0, 0, 0);
			} catch (Throwable ignore) {
			}
		}
		else
		{
			try {
				intent.send(activity, 0, fillInIntent);
			} catch (Throwable ignore) {
			}
		}
	}

	@Override
	public final void onPurchaseResult(String productId, int resultCode)
	{
		// Results other than 0 and 3 return here without touching pendingPurchases or showing a
		// dialog.
		if (resultCode != 0 && resultCode != 3)
			return;

		pendingPurchases--;
		// Only the result that brings the count back to 0 closes and releases the dialog.
		if (pendingPurchases == 0 && progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		String info = null;
		// Known product ids map to ticket-count strings for the dialog text. Any other id is shown
		// as "unknown".
		if (productId.equals("com.lanlarel.sfera.one"))
			info = activity.getResources().getString(R.string.account_4_tickets);
		else if (productId.equals("com.lanlarel.sfera.tent"))
			info = activity.getResources().getString(R.string.account_10_tickets);
		else if (productId.equals("com.lanlarel.sfera.fiftyt"))
			info = activity.getResources().getString(R.string.account_50_tickets);
		else if (productId.equals("com.lanlarel.sfera.hundredt"))
			info = activity.getResources().getString(R.string.account_100_tickets);
		else
			info = "unknown";

		// 구매 결과에 따라 다이얼로그 보여주기
		if (resultCode == 0)
		{
			// 구매 성공 다이얼로그
			new SferaDialog(activity, R.string.account_purchase_succeeded_t,
					String.format(activity.getResources().getString(R.string.account_purchase_succeeded_m), info), new PurchaseSuccessListener(this)).show();
		}
		else
		{
			// 구매 실패 다이얼로그
			new SferaDialog(activity, R.string.error, String.format(activity.getResources().getString(R.string.account_purchase_failed_m), info), null).show();
		}
	}

	@Override
	public final void onBillingSupported(boolean supported)
	{
		// 구글플레이 결제 사용 가능한지 결과 확인
		if (supported)
		{
			// billingState is set to 1 when billing is supported and to -1 otherwise.
			activity.billingState = 1;
			// A stored pendingItemId is handed to isPurchased and then cleared, so it is processed
			// only once.
			if (activity.pendingItemId != null)
			{
				// 대기 중인 상품 처리
				BillingManager.getInstance().isPurchased(activity.pendingItemId);
				activity.pendingItemId = null;
			}
		}
		else
		{
			activity.pendingItemId = null;
			activity.billingState = -1;

			// 인앱결제를 지원하지 않습니다
			Toast.makeText(activity.getApplicationContext(), R.string.no_in_app_billing, Toast.LENGTH_SHORT).show();
		}
	}
}
