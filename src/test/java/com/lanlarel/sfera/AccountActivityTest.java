/*
 * Robolectric tests that drive AccountActivity against a PhotoServer and a MarketBillingService
 * installed into the app. setUp clears the static state of StoreBillingService and BillingManager,
 * so no test sees another test's requests or listener. waitFor advances every test: it idles the
 * main looper and hands each recorded service start to a freshly built StoreBillingService,
 * because Robolectric only records startService calls. buy and paidPurchase take a shop click
 * through the Market's broadcasts to the dialog that ends it.
 */
package com.lanlarel.sfera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import photoserver.PhotoServer;

/** The account screen: details from the server, the shop and the Market's purchase chain. */
@RunWith(RobolectricTestRunner.class)
public final class AccountActivityTest {

	/**
	 * Milliseconds in a day, used to place photo view limits around now.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;
	private PhotoServer server;
	private MarketBillingService market;
	private String did;
	/**
	 * Raised on each start, so every startCommand call gets a new start id.
	 */
	private int startId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted before DeviceUtils reads the device id below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = PhotoServer.start();
		server.reset();
		// Read the same way AccountActivity reads it, so the data seeded under this id is what the
		// activity's request gets.
		did = DeviceUtils.getDeviceId2(app);
		// The billing classes keep their state in statics: start each test from a fresh Market.
		StoreBillingService.marketBillingService = null;
		StoreBillingService.pendingRequests.clear();
		StoreBillingService.requestsById.clear();
		market = MarketBillingService.install(app);
		// As HomeActivity does when the app starts.
		BillingManager.instance = null;
		// init, then startService, in the same order the app itself uses.
		BillingManager.init();
		BillingManager.getInstance().startService(app);
	}

	/**
	 * Runs the main looper (HTTP answers, the Market's broadcasts) and the service starts that
	 * BillingReceiver and ReceiptCallback ask for, as the system would, until the condition holds.
	 */
	private void waitFor(BooleanSupplier condition) throws Exception {
		// At most 500 rounds of about 20 ms, roughly 10 s, before the final assertion fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null)
				if (service.getComponent() != null) // not the Market's bind
					Robolectric.buildService(StoreBillingService.class, service).create().startCommand(0, ++startId);
			// Gives answers from outside the main looper, such as HTTP replies, time to arrive.
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until nothing is left to run: no looper task, no service start, no HTTP answer due. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 1000;
		// The condition is false for a second, so about 50 rounds run and then it passes; whatever
		// was due runs in that time.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private AccountActivity launch(Intent intent) {
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	private static String text(ListView list, int position) {
		// Builds the row afresh (no convertView) and expects it to be a TextView.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	/** Clicks a product of the shop page (0: 4 tickets, 1: 10, 2: 50, 3: 100). */
	private void buy(AccountActivity activity, int position) throws Exception {
		if (activity.pager.getCurrentItem() != 1) {
			activity.pager.setCurrentItem(1);
			// Lets the page change take effect before the shop list is looked up.
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView shop = (ListView) activity.findViewById(R.id.shop_list_view);
		// Checks that the list matches the position mapping documented above, so position 1 really
		// buys 10 tickets.
		assertEquals(4, shop.getAdapter().getCount());
		assertEquals("10 tickets", text(shop, 1));
		shop.performItemClick(null, position, position);
	}

	private static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so it is filtered out along with dialogs no longer
		// showing.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void detailsShowTicketsAndPhotosAndOfferTicketsForExpiringOnes() throws Exception {
		server.seedTickets(did, 7);
		long now = System.currentTimeMillis();
		// Live in 30 days, expiring in 2, expired yesterday, plus one photo of another device that
		// must not be counted.
		server.addPhoto(did, "live", 800, 400, now + 30 * DAY);
		server.addPhoto(did, "expiring", 800, 400, now + 2 * DAY);
		server.addPhoto(did, "expired", 800, 400, now - DAY);
		server.addPhoto("another device", "other", 800, 400, now + 30 * DAY);
		AccountActivity activity = launch(new Intent());
		assertEquals(0, activity.pager.getCurrentItem());
		ListView details = (ListView) activity.findViewById(R.id.details_list_view);
		// The list gets its adapter only when the server's answer arrives.
		waitFor(() -> details.getAdapter() != null);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.details_progress_view).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.details_error_text_view).getVisibility());
		assertEquals("Available tickets: 7", text(details, 0));
		// Uploaded counts 2, the live and expiring photos; the expired one is counted apart and
		// the other device's not at all.
		assertEquals("Photos uploaded: 2", text(details, 1));
		assertEquals("Expiring photos: 1", text(details, 2));
		assertEquals("Expired photos: 1", text(details, 3));

		// The expiring row offers "buy tickets" (the shop page) and "gallery" (its expired view).
		details.performItemClick(details.getAdapter().getView(2, null, details), 2, 2);
		ViewGroup actions = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		actions.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.pager.getCurrentItem());
		// The Details tab brings the details page back and asks the server again.
		server.seedTickets(did, 8);
		activity.tabs.getChildAt(0).performClick();
		assertEquals(0, activity.pager.getCurrentItem());
		// The progress view is visible right after the click, so the request starts as the page is
		// selected.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.details_progress_view).getVisibility());
		waitFor(() -> text(details, 0).equals("Available tickets: 8"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.details_progress_view).getVisibility());
		// Row 3 is the expired photos; its second action opens the gallery's expired view.
		details.performItemClick(details.getAdapter().getView(3, null, details), 3, 3);
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("view_expired", gallery.getStringExtra("action"));
	}

	@Test
	public void detailsShowAnErrorWhenTheServerDoesNotAnswer() throws Exception {
		server.setFailing(true);
		AccountActivity activity = launch(new Intent());
		View error = activity.findViewById(R.id.details_error_text_view);
		// A failing server ends with the error shown, the progress hidden and no list adapter.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.details_progress_view).getVisibility());
		assertNull(((ListView) activity.findViewById(R.id.details_list_view)).getAdapter());
	}

	@Test
	public void aPurchaseTheUserDoesNotPayBuysNothing() throws Exception {
		// The server would accept a receipt, but the Market is never told to answer paid, so no
		// receipt should come.
		server.acceptReceipts(true);
		AccountActivity activity = launch(new Intent());
		buy(activity, 1);
		// Billing state unknown: the product waits for the Market's check, then is requested.
		assertEquals("com.lanlarel.sfera.tent", activity.pendingItemId);
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		// Once the purchase intent sender is launched, billing is known to be supported and the
		// pending product is cleared.
		assertEquals(1, activity.billingState);
		assertNull(activity.pendingItemId);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, server.tickets(did));

		// A purchase state change the app never asked for (no nonce of its own) is not registered.
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.setPackage(app.getPackageName()).putExtra("inapp_signature", "c2lnbmVk")
				.putExtra("inapp_signed_data", "{\"nonce\":42,\"orders\":[{\"notificationId\":\"n1\","
						+ "\"orderId\":\"1\",\"productId\":\"com.lanlarel.sfera.hundredt\",\"purchaseTime\":1,"
						+ "\"purchaseState\":0}]}"));
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, server.tickets(did));
	}

	/** Buys 10 tickets from a Market told to answer paid; returns the dialog that ends it. */
	private AlertDialog paidPurchase(AccountActivity activity) throws Exception {
		// Makes the Market answer the request as paid, which sends the rest of the purchase
		// broadcasts.
		market.answerPaid(true);
		buy(activity, 1);
		// RESPONSE_CODE OK: the progress dialog shows until the receipt has its answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		// IN_APP_NOTIFY, GET_PURCHASE_INFORMATION, PURCHASE_STATE_CHANGED, regist_receipt.php.
		waitFor(() -> shownDialog() != null);
		// The progress dialog is dismissed before the result dialog shows.
		assertFalse(progress.isShowing());
		return shownDialog();
	}

	@Test
	public void aPaidPurchaseWhoseReceiptTheServerRefusesFails() throws Exception {
		// acceptReceipts is not called here, and the test expects the server to refuse the
		// receipt.
		AccountActivity activity = launch(new Intent());
		AlertDialog dialog = paidPurchase(activity);
		assertEquals("The purchase of 10 tickets failed.", message(dialog));
		settle();
		assertEquals(0, server.tickets(did));
		// Not confirmed: the Market keeps the notification to send again.
		assertEquals(1, market.unconfirmedNotifications());
	}

	@Test
	public void aPaidPurchaseWhoseReceiptTheServerAcceptsResumesTheUpload() throws Exception {
		server.acceptReceipts(true);
		Intent intent = new Intent(app, AccountActivity.class);
		// resume_upload opens the shop page, and file_title must come back in the resumed upload's
		// intent.
		intent.putExtra("action", "resume_upload");
		intent.putExtra("file_title", "Beach");
		AccountActivity activity = launch(intent);
		assertEquals(1, activity.pager.getCurrentItem());
		AlertDialog dialog = paidPurchase(activity);
		assertEquals("You bought 10 tickets.", message(dialog));
		assertEquals(10, server.tickets(did));
		// The Market's notification is confirmed only after the server has accepted the receipt.
		waitFor(() -> market.unconfirmedNotifications() == 0);

		// The neutral button goes on to the upload in GalleryActivity and finishes this activity.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent resumed = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), resumed.getComponent().getClassName());
		assertEquals("continue_upload", resumed.getStringExtra("action"));
		assertEquals("Beach", resumed.getStringExtra("file_title"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unsupportedBillingIsToldAndNotAskedAgain() throws Exception {
		// The Market reports billing as unsupported.
		market.setBillingSupported(false);
		AccountActivity activity = launch(new Intent());
		buy(activity, 0);
		waitFor(() -> activity.billingState == -1);
		assertEquals("In-app billing is not supported", ShadowToast.getTextOfLatestToast());
		assertNull(activity.pendingItemId);
		// Cleared so that the next assertion sees the toast of the second click.
		ShadowToast.reset();
		buy(activity, 2);
		assertEquals("In-app billing is not supported", ShadowToast.getTextOfLatestToast());
		settle();
		// No purchase intent was ever launched, so the second click did not ask the Market again.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void withoutANetworkTheShopSaysSo() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click is refused with a toast before anything reaches the
		// Market.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AccountActivity activity = launch(new Intent());
		buy(activity, 3);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		// Billing state and pending product stay untouched.
		assertEquals(0, activity.billingState);
		assertNull(activity.pendingItemId);
	}
}
