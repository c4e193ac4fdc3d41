/*
 * Robolectric tests that drive GalleryActivity's online page against an in-process PhotoServer.
 * Each test seeds tickets or photos under the device id, writes local .sfera files, and opens the
 * gallery with an intent action. It then works dialogs, list rows and quick action menus. Requests
 * run on HttpRequest threads and post results back, so waitFor and requestsEnded poll while idling
 * the main looper. setUp first resets state that outlives a test: the FacebookManager singleton,
 * the server contents and the storage directory. Assertions check toasts, server counts and the
 * preferences that map local names to server ids.
 */
package com.lanlarel.sfera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import photoserver.PhotoServer;

/** The online page of the gallery: upload, list, share, extend, delete against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public final class GalleryOnlineTest {

	/**
	 * Milliseconds in a day; expiry times are placed around now with it, e.g. now + 3 * DAY for an
	 * expiring photo and now - DAY for an expired one.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;
	private PhotoServer server;
	/**
	 * The server keys tickets and photos by this id, so seeding and reading with it matches what
	 * the activity sends.
	 */
	private String did;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The singleton outlives a test: start it from this test's (empty) preferences, logged out.
		java.lang.reflect.Field instance = FacebookManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulling the static field makes initialize build a fresh instance from this test's
		// preferences instead of keeping an earlier test's login.
		instance.set(null, null);
		FacebookManager.initialize(app);
		server = PhotoServer.start();
		// Empties the server so tickets and photos seeded by an earlier test cannot leak into this
		// one.
		server.reset();
		did = DeviceUtils.getDeviceId2(app);
		// Leaves the local gallery with only the files this test writes; listFiles gives null when
		// the directory is absent, which the loop condition guards.
		File[] files = new File(DeviceUtils.storageDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/** Writes a version-1 .sfera file (thumbnail, no frames) padded with extra bytes. */
	private static void sferaFile(String name, int padding) throws Exception {
		// A blank 16x12 bitmap compressed to JPEG serves as the file's thumbnail.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		// Needed because the directory may not exist yet; storageDir is joined to the name with no
		// separator, so it must end with one.
		new File(DeviceUtils.storageDir).mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(DeviceUtils.storageDir + name + ".sfera"));
		out.writeBytes("YUDO-SFERA");
		out.write(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 104, 1, (byte) 224, 1});
		int n = jpeg.size();
		// Thumbnail length as four little-endian bytes with the top byte forced to zero, so it
		// only holds lengths below 16 MiB; e.g. n = 1000 gives E8 03 00 00.
		out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), 0});
		jpeg.writeTo(out);
		// Zero bytes that only enlarge the file; 64 << 20 (64 MiB) in the cancel test keeps the
		// upload running long enough to cancel.
		out.write(new byte[padding]);
		out.close();
	}

	/** Runs the main looper until the condition holds; fails after a minute. */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		// One minute deadline from now.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs every task queued on the main looper, which delivers callbacks posted by
			// request threads; the sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Rechecked after the loop so a timeout fails the test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/** Whether no HttpRequest thread is running any more. */
	private static boolean requestsEnded() {
		// Scans the live stack of every thread; any frame inside HttpRequest.run means a request
		// is still in progress.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(HttpRequest.class.getName()) && frame.getMethodName().equals("run"))
					return false;
		return true;
	}

	/** Waits for a shown dialog other than the "loading" one and returns it. */
	private static AlertDialog dialog() throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise the
			// loading spinner would be taken for the question.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button; the dialog handles the click through the main looper. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The dialog's click handling and dismissal go through the looper, so idling lets them
		// finish before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers "continue" to the ticket question and returns the upload dialog, running the looper only
	 * until it shows: an idle looper would also deliver the upload's whole progress and end.
	 */
	private static AlertDialog continueUpload(AlertDialog ask) {
		// The negative button is the "continue" answer of the ticket question.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// One task at a time, at most 100, stopping as soon as a newer dialog is the latest; the
		// upload's progress and end stay queued for the caller.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == ask; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uploading…", shadowOf(upload).getTitle().toString());
		return upload;
	}

	/** The first visible view of the given type in a view tree, depth first. */
	private static <T> T find(View view, Class<T> type) {
		// Hidden views are skipped, so a GONE match is never returned.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
			return type.cast(view);
		// Recurses only into ViewGroups, children in order, so the first visible match in
		// depth-first order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private Intent intent(String action) {
		return new Intent(app, GalleryActivity.class).putExtra("action", action);
	}

	private static GalleryActivity open(Intent intent) {
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	private static LocalGalleryItem local(GalleryActivity activity, String name) {
		// Every entry is cast to LocalGalleryItem; any other type would throw ClassCastException.
		for (Object item : activity.galleryItems)
			if (((LocalGalleryItem) item).getName().equals(name))
				return (LocalGalleryItem) item;
		return null;
	}

	private static ListView list(GalleryActivity activity) {
		return (ListView) activity.findViewById(R.id.online_list_view);
	}

	private static View row(GalleryActivity activity, int position) {
		ListView list = list(activity);
		// Builds a fresh row with no convertView; the tests rely on this also starting the row's
		// thumbnail download.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// Null for a hidden label, e.g. a photo far from expiry shows no expiration text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** The quick action menu last opened (its buttons have the entries' indexes as ids). */
	private static ViewGroup popup() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps an online row and returns its menu. */
	private static ViewGroup menu(GalleryActivity activity, int position) {
		// The position doubles as the row id passed to the click.
		list(activity).performItemClick(row(activity, position), position, position);
		return popup();
	}

	/** The server id remembered for a local file, or null. */
	private String uploadedId(String name) {
		// Mode 0 is MODE_PRIVATE; the file maps local names to server photo ids.
		return app.getSharedPreferences("gallery_uploaded_items", 0).getString(name, null);
	}

	@Test
	public void shareFromTheLocalMenuUploadsWithProgressMarksItemAndPostsToFacebook() throws Exception {
		sferaFile("trip", 0);
		// Two tickets so the question names them and the upload leaves one.
		server.seedTickets(did, 2);
		GalleryActivity activity = open(new Intent(app, GalleryActivity.class));
		LocalGalleryItem trip = local(activity, "trip");
		// The local item's view must exist before it can be tapped.
		waitFor(() -> trip.isReady() && trip.getView() != null);
		trip.getView().performClick();
		// Entry 1 of the local quick action menu opens the ticket question.
		popup().findViewById(1).performClick();
		AlertDialog ask = dialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("\"trip\"? You have 2 tickets"));

		AlertDialog upload = continueUpload(ask);
		// Kept while the dialog shows, so it can be checked at 100 after the dialog has closed.
		ProgressBar progress = find(upload.getWindow().getDecorView(), ProgressBar.class);
		waitFor(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upload.isShowing());
		assertEquals(100, progress.getProgress());
		// Upload spent one ticket: 2 → 1.
		assertEquals(1, server.tickets(did));
		String id = server.photoIds(did).get(0);
		assertEquals(id, uploadedId("trip"));
		assertTrue(trip.isUploaded());
		assertEquals(View.VISIBLE, trip.getView().findViewById(R.id.uploaded_icon_image_view).getVisibility());

		// The online page opens with the photo and its thumbnail, then the share dialog of it.
		assertEquals(1, activity.viewPager.getCurrentItem());
		AlertDialog share = dialog();
		assertEquals("Share trip", shadowOf(share).getTitle().toString());
		assertEquals(1, list(activity).getAdapter().getCount());
		GalleryItem online = (GalleryItem) list(activity).getAdapter().getItem(0);
		assertEquals(id, online.getId());
		// Building the row starts the thumbnail download awaited next.
		row(activity, 0);
		waitFor(() -> online.getThumbnail() != null);
		// Facebook: logs in first, then posts.
		assertFalse(FacebookManager.getInstance().isLoggedIn());
		// FacebookManager reports logged out here, so this toast only appears once a login has
		// happened, as the next assert confirms.
		shadowOf(share).clickOnItem(0);
		waitFor(() -> "Posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(FacebookManager.getInstance().isLoggedIn());
	}

	@Test
	public void cancelledUploadStoresNothing() throws Exception {
		// 64 MiB of padding keeps the upload running long enough to cancel it.
		sferaFile("trip", 64 << 20);
		server.seedTickets(did, 1);
		// continue_upload with a file title opens the ticket question straight away, with no menu
		// tap.
		GalleryActivity activity = open(intent("continue_upload").putExtra("file_title", "trip"));
		AlertDialog upload = continueUpload(dialog());
		// The first visible Button in the upload dialog's tree is its cancel control.
		find(upload.getWindow().getDecorView(), Button.class).performClick();
		assertFalse(upload.isShowing());
		// Once the request's thread has ended, nothing it could still deliver may count.
		waitFor(GalleryOnlineTest::requestsEnded);
		// One more idle after every request thread has ended drains late callbacks, so the null
		// toast check also covers them.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(server.photoIds(did).isEmpty());
		// Cancelling spent no ticket.
		assertEquals(1, server.tickets(did));
		assertNull(uploadedId("trip"));
		assertFalse(local(activity, "trip").isUploaded());
		// The pager stays on the local page because the upload never finished.
		assertEquals(0, activity.viewPager.getCurrentItem());
	}

	@Test
	public void withoutTicketsOnlyBuyingIsOffered() throws Exception {
		sferaFile("trip", 0);
		// No tickets are seeded, so the count is 0; share_after is set to check it is forwarded.
		GalleryActivity activity = open(intent("continue_upload").putExtra("file_title", "trip").putExtra("share_after", true));
		AlertDialog ask = dialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("You have 0 tickets"));
		// Continue is disabled with no tickets; only buying is left.
		assertFalse(ask.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		Intent account = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		// The account page gets the action, title and share_after it needs to resume this upload.
		assertEquals("resume_upload", account.getStringExtra("action"));
		assertEquals("trip", account.getStringExtra("file_title"));
		assertTrue(account.getBooleanExtra("share_after", false));
	}

	@Test
	public void listShowsExpiryClearsStaleMarksAndSharesToSendApps() throws Exception {
		long now = System.currentTimeMillis();
		// Three photos: 30 days left, 3 days left and expired a day ago; only the last two get an
		// expiry label.
		String live = server.addPhoto(did, "live", 360, 480, now + 30 * DAY);
		String expiring = server.addPhoto(did, "soon", 360, 480, now + 3 * DAY);
		server.addPhoto(did, "old", 360, 480, now - DAY);
		sferaFile("kept", 0);
		sferaFile("gone", 0);
		// "kept" points at a real server id and "gone" at one the server lacks; loading the list
		// keeps the first mark and clears the second.
		GalleryActivity.rememberUploadedName(app, "kept", live);
		GalleryActivity.rememberUploadedName(app, "gone", "nosuchid");

		GalleryActivity activity = open(intent("view_expired"));
		waitFor(() -> list(activity).getAdapter().getCount() == 3);
		// Newest first: old (expired), soon (expiring), live.
		View expired = row(activity, 0), soon = row(activity, 1), fine = row(activity, 2);
		assertEquals("old", text(expired, R.id.title_text_view));
		assertTrue(text(expired, R.id.expiration_text_view).startsWith("Expired on"));
		assertTrue(text(soon, R.id.expiration_text_view).startsWith("Expires on"));
		assertNull(text(fine, R.id.expiration_text_view));
		// The URL label ends with the expiring photo's id.
		assertEquals("http://photos.orbview.example/app/view.php?id=" + expiring, text(soon, R.id.url_text_view));
		// The server has no thumbnail of these: the placeholder stands in.
		GalleryItem old = (GalleryItem) list(activity).getAdapter().getItem(0);
		// Waits until the download has ended without a thumbnail before checking the placeholder.
		waitFor(() -> !old.hasThumbnail());
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.thumbnail_image_view).getVisibility());

		assertEquals(live, uploadedId("kept"));
		assertNull(uploadedId("gone"));
		assertTrue(local(activity, "kept").isUploaded());
		assertFalse(local(activity, "gone").isUploaded());

		// Expired photos cannot be shared, live ones cannot be extended.
		ViewGroup menu = menu(activity, 0);
		// Entry 0 (share) is absent and entry 1 (extend) present for the expired row; the live row
		// lacks entry 1.
		assertNull(menu.findViewById(0));
		assertNotNull(menu.findViewById(1));
		menu = menu(activity, 2);
		assertNull(menu.findViewById(1));

		// Share offers Facebook and the ACTION_SEND apps but Facebook's own.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Two fake ACTION_SEND targets; the share list counts 2 entries, the posting entry and the
		// mail app, so the first package is left out.
		for (String pkg : new String[] {"com.facebook.katana", "com.example.mail"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Send";
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = pkg;
			info.nonLocalizedLabel = pkg;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
		}
		menu.findViewById(0).performClick();
		AlertDialog share = dialog();
		assertEquals(2, share.getListView().getAdapter().getCount());
		// Item 1 is the mail app, which receives the live photo's link as EXTRA_TEXT.
		shadowOf(share).clickOnItem(1);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("view.php?id=" + live));
	}

	@Test
	public void thumbnailsDownloadTenAtATimeAndQueuedOnesStartWhenOneEnds() throws Exception {
		// 22 photos, more than twice the limit of 10 concurrent downloads.
		for (int i = 0; i < 22; i++)
			server.addPhoto(did, "p" + i, 360, 480, System.currentTimeMillis() + 30 * DAY);
		GalleryActivity activity = open(intent("view_expired"));
		waitFor(() -> list(activity).getAdapter().getCount() == 22);
		// Building each row requests its thumbnail.
		for (int i = 0; i < 22; i++)
			row(activity, i);
		// Exactly 10 run at once; the other 12 wait in the queue.
		assertEquals(10, activity.onlineListManager.activeRequests.size());
		assertFalse(activity.onlineListManager.queuedRequests.isEmpty());
		// Reads each queued request's private thread; state NEW shows none of them has started
		// yet.
		java.lang.reflect.Field thread = HttpRequest.class.getDeclaredField("thread");
		thread.setAccessible(true);
		for (Object queued : activity.onlineListManager.queuedRequests)
			assertEquals(Thread.State.NEW, ((Thread) thread.get(queued)).getState());
		// The server has no thumbnails: every download ends without one.
		waitFor(() -> {
			// All 22 can only end if queued requests start as active ones finish.
			for (int i = 0; i < 22; i++)
				if (((GalleryItem) list(activity).getAdapter().getItem(i)).hasThumbnail())
					return false;
			return true;
		});
	}

	@Test
	public void emptyAndFailedListsSaySo() throws Exception {
		// Nothing is seeded, so the list loads empty.
		GalleryActivity activity = open(intent("view_expired"));
		TextView info = (TextView) activity.findViewById(R.id.online_info_text_view);
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("No uploads", info.getText().toString());

		server.setFailing(true);
		// Leaving the page hides the info label; returning reloads the list, which now fails.
		activity.viewPager.setCurrentItem(0);
		assertNotEquals(View.VISIBLE, info.getVisibility());
		activity.viewPager.setCurrentItem(1);
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("Connection error", info.getText().toString());
	}

	@Test
	public void extendBuysTicketsFirstThenContinuesAndRemovesTheExpiryMark() throws Exception {
		String id = server.addPhoto(did, "soon", 360, 480, System.currentTimeMillis() + 3 * DAY);
		// The controller is kept so a new intent can be delivered to the same activity later.
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent("view_expired")).setup();
		GalleryActivity activity = gallery.get();
		waitFor(() -> list(activity).getAdapter().getCount() == 1);
		// Entry 1 is extend.
		menu(activity, 0).findViewById(1).performClick();
		AlertDialog ask = dialog();
		// No tickets yet, so continue is disabled and buying is the only way on.
		assertFalse(ask.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		Intent account = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("resume_extend", account.getStringExtra("action"));
		assertEquals(id, account.getStringExtra("id"));

		// Tickets bought: the account page sends continue_extend back to this gallery.
		server.seedTickets(did, 1);
		// Pausing, stopping, then delivering the intent and restarting mimics returning from the
		// account page.
		gallery.pause().stop();
		gallery.newIntent(intent("continue_extend").putExtra("id", id)).restart().resume();
		ask = dialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("soon"));
		// Negative is continue; the loading dialog shows while the request runs.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		waitFor(() -> "Extended".equals(ShadowToast.getTextOfLatestToast()));
		// Extending spent the one ticket.
		assertEquals(0, server.tickets(did));
		// The extended photo no longer shows an expiry label.
		assertNull(text(row(activity, 0), R.id.expiration_text_view));
	}

	@Test
	public void deleteRemovesPhotoAndLocalUploadedMark() throws Exception {
		// An expired photo linked to a local file of the same name.
		String id = server.addPhoto(did, "old", 360, 480, System.currentTimeMillis() - DAY);
		sferaFile("old", 0);
		GalleryActivity.rememberUploadedName(app, "old", id);
		GalleryActivity activity = open(intent("view_expired"));
		waitFor(() -> list(activity).getAdapter().getCount() == 1);
		assertTrue(local(activity, "old").isUploaded());
		// Entry 2 is delete; the positive button confirms it.
		menu(activity, 0).findViewById(2).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> list(activity).getAdapter().getCount() == 0);
		assertTrue(server.photoIds(did).isEmpty());
		assertNull(uploadedId("old"));
		assertFalse(local(activity, "old").isUploaded());
	}
}
