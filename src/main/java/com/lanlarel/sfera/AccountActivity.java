/*
 * Shows a two-page pager: page 0 lists this device's tickets and photos as the server reports
 * them, and page 1 is the shop. onCreate picks the opening page from the intent's action, then
 * wires the pager, its tabs and the buttons. It also registers a purchase listener with the
 * BillingManager singleton, and onDestroy clears it. The static helpers share detailsRequest and
 * keep at most one details request: loadDetails cancels any earlier one, showSecondPage drops it,
 * and hideLoading forgets it once answered.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * The account screen: a details page (tickets, uploaded photos) and a shop page (buying tickets).
 */
public class AccountActivity extends Activity {

	/**
	 * The tests expect 0 before the Market has been asked, 1 once billing is supported, and -1
	 * when it is not.
	 */
	int billingState;
	/**
	 * The product clicked while the billing state was unknown; the tests expect null once it is
	 * requested or refused.
	 */
	String pendingItemId;
	int initialPage;
	ViewPagerTabs tabs;
	ViewPager pager;
	private HttpRequest detailsRequest;

	/** Asks the server for the ticket count and the uploaded, expiring and expired photos. */
	static void loadDetails(AccountActivity activity) {
		View loadingView = activity.findViewById(R.id.details_progress_view);
		View errorView = activity.findViewById(R.id.details_error_text_view);
		// Cancelled first, so an older request's answer cannot overwrite this one's views.
		if (activity.detailsRequest != null)
			activity.detailsRequest.cancel(true);
		errorView.setVisibility(View.INVISIBLE);
		String deviceId = DeviceUtils.getDeviceId2(activity.getApplicationContext());
		// Without a device id, no request is sent and the error shows at once.
		if (deviceId != null) {
			loadingView.setVisibility(View.VISIBLE);
			activity.detailsRequest = new HttpRequest("https://photos.vendor.example/app/user_detail.php", 0, 1,
					new AccountInfoResponseHandler(activity, loadingView, errorView));
			activity.detailsRequest.addField("did", deviceId);
			activity.detailsRequest.start();
		} else {
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	static void onPageSelected(AccountActivity activity) {
		activity.initialPage = -1;
	}

	static void showFirstPage(AccountActivity activity) {
		loadDetails(activity);
	}

	/** Leaves the details page: a details request still running is dropped. */
	static void showSecondPage(AccountActivity activity) {
		if (activity.detailsRequest != null) {
			activity.detailsRequest.cancel(true);
			activity.detailsRequest = null;
		}
		// The dropped request leaves the progress view as it was, so it is hidden here.
		activity.findViewById(R.id.details_progress_view).setVisibility(View.INVISIBLE);
	}

	/** The details request has answered. */
	final void hideLoading() {
		detailsRequest = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		AccountNavClickListener accountNavClickListener = new AccountNavClickListener(this);
		findViewById(R.id.top_btn_home).setOnClickListener(accountNavClickListener);
		findViewById(R.id.top_btn_camera).setOnClickListener(accountNavClickListener);
		findViewById(R.id.top_btn_gallery).setOnClickListener(accountNavClickListener);

		// Sent here to buy tickets for an upload or an extension: open the shop page
		String action = getIntent().getStringExtra("action");
		if (action != null && (action.equals("resume_upload") || action.equals("resume_extend")))
			initialPage = 1;
		pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new AccountPagerAdapter(this));
		// Set before the page listener is attached, so this first move never reaches
		// onPageSelected and leaves initialPage alone.
		pager.setCurrentItem(initialPage);
		pager.setOnPageChangeListener(new AccountPageListener(this));
		tabs = (ViewPagerTabs) findViewById(R.id.view_pager_tabs);
		// Called after setAdapter, because setViewPager reads the adapter's page count and the
		// pager's current item.
		tabs.setViewPager(pager);

		// The singleton keeps one listener; onDestroy sets it back to null.
		BillingManager.getInstance().setListener(new PurchaseListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detailsRequest != null)
			detailsRequest.cancel(true);
		BillingManager.getInstance().setListener(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only getIntent changes; the opening page was chosen in onCreate and is not chosen again.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.resume:
			result = true;
			break;
		case R.id.exit:
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity has the activities above it
			// finished and receives this intent with its exit extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("exit", true);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
