/*
 * Drives ViewerActivity under Robolectric against the local PhotoServer. Files come either from
 * record(), which writes a fresh .sfera through SferaFileWriter, or from write(), which copies the
 * bundled sample or given bytes into DeviceUtils.storageDir. Each test builds the activity with
 * filePath and resourceId extras, then works it through touches, clicks and dialogs. await() idles
 * the main looper and polls until a condition yields a value, and awaitDialog and awaitToast build
 * on it. setUp resets the server and the Facebook singleton, and it keys server tickets and photos
 * by the device id.
 */
package com.lanlarel.sfera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public final class ViewerActivityTest {

	/**
	 * One server shared by the tests; setUp resets it and each test seeds what it needs.
	 */
	private PhotoServer server;
	/**
	 * The device id that server tickets and photos are looked up by, as in seedTickets(did) and
	 * photoIds(did).
	 */
	private String did;

	@Before
	public void setUp() {
		server = PhotoServer.start();
		server.reset();
		// Granted before the id is read.
		shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		did = DeviceUtils.getDeviceId2(getApplication());
		// a fresh, logged-out Facebook session: the singleton outlives a test
		ReflectionHelpers.setStaticField(FacebookManager.class, "instance", null);
		FacebookManager.initialize(getApplication());
	}

	/** Writes R.raw.sample1 (or the given bytes) to the app's folder as name.sfera. */
	private static String write(String name, byte[] data) throws Exception {
		new File(DeviceUtils.storageDir).mkdirs();
		String path = DeviceUtils.storageDir + name + ".sfera";
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Null data means the bundled sample is copied instead.
			if (data != null) {
				out.write(data);
			} else {
				try (InputStream in = getApplication().getResources().openRawResource(R.raw.sample1)) {
					in.transferTo(out);
				}
			}
		}
		return path;
	}

	/** Records name.sfera as the camera does, through SferaFileWriter: 60 frames and a tone. */
	private static String record(String name) throws Exception {
		new File(DeviceUtils.storageDir).mkdirs();
		String path = DeviceUtils.storageDir + name + ".sfera";
		// A one-element array, so the lambda can store the result and await can read it.
		int[] result = {-1};
		SferaFileWriter writer = new SferaFileWriter(480, 360, 1, 22050, 360, 480, 70, 22050,
				path, r -> result[0] = r);
		short[] tone = new short[6400];
		// 6400 samples of a sine with a period of about 50 samples (2π / 0.125), handed over in
		// one call.
		for (int j = 0; j < tone.length; j++) tone[j] = (short) (8000 * Math.sin(j * 0.125));
		writer.writeSamples(tone, tone.length);
		byte[] nv21 = new byte[480 * 360 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// Every frame is uniform grey 128, and the return value is not needed here.
		for (int j = 0; j < 60; j++) writer.addPreviewFrame(nv21.clone());
		writer.flush();
		// await returns the first non-negative result, and anything but 0 fails the recording.
		assertEquals(0, (int) await(() -> result[0] >= 0 ? result[0] : null));
		return path;
	}

	/**
	 * Returns the controller unstarted, so each test chooses how far the lifecycle runs: create()
	 * alone, setup(), or later pause, newIntent and resume.
	 */
	private static ActivityController<ViewerActivity> build(String path, int resourceId) {
		Intent intent = new Intent(getApplication(), ViewerActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("resourceId", resourceId);
		return Robolectric.buildActivity(ViewerActivity.class, intent);
	}

	private static ViewerActivity open(String path, int resourceId) {
		return build(path, resourceId).setup().get();
	}

	private static <T> T await(Supplier<T> value) throws InterruptedException {
		// Runs at most 500 rounds of 20 ms, about 10 s. The looper is idled before each check so
		// that posted work has run, and null means not ready yet.
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idle();
			T v = value.get();
			if (v != null) return v;
			Thread.sleep(20);
		}
		fail("timed out");
		// Not reached, since fail() throws.
		return null;
	}

	/** Waits for a showing dialog titled title that is not old. */
	private static AlertDialog awaitDialog(String title, AlertDialog old) throws InterruptedException {
		return await(() -> {
			// The dialog must be a different instance from old, be showing and carry exactly the
			// title. String.valueOf turns the title's CharSequence into a comparable string.
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return d != null && d != old && d.isShowing()
					&& title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
	}

	private static void awaitToast(int text) throws InterruptedException {
		String s = getApplication().getString(text);
		await(() -> s.equals(ShadowToast.getTextOfLatestToast()) ? s : null);
	}

	private static void touch(View v, int action, float x) {
		// A touch at height 100 with down and event time 0; only x and the action vary.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	private static int page(ViewerActivity a) {
		// currentPage is private to the content view, so it is read by reflection.
		return ReflectionHelpers.getField(a.findViewById(R.id.content_view), "currentPage");
	}

	@Test
	public void opensWrittenFileAndDragTurnsFramesRoundAndRound() throws Exception {
		ViewerActivity a = open(record("drag"), 0);
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_btn_share).getVisibility());
		// Opens on page 30, the middle of the 60 frames.
		assertEquals(30, page(a));
		assertEquals(View.VISIBLE, a.audioButton.getVisibility());
		// the page shows the decoded frame (a frame that is no image would decode to none, or 100x100)
		assertEquals(480, ((Bitmap) ReflectionHelpers.getField(a.findViewById(R.id.content_view), "pageBitmap")).getHeight());
		View content = a.findViewById(R.id.content_view);
		// The expected pages fit one page per 15 px of leftward travel from the press at x 500,
		// wrapping over 60 frames. 15 px gives 31, 500 px gives 30 + 33 = 63, which wraps to 3,
		// and 425 px gives 30 + 28 = 58.
		touch(content, MotionEvent.ACTION_DOWN, 500);
		// The close button hides while the finger is down and returns on release.
		assertEquals(View.INVISIBLE, a.closeButton.getVisibility());
		touch(content, MotionEvent.ACTION_MOVE, 485);
		assertEquals(31, page(a));
		touch(content, MotionEvent.ACTION_MOVE, 0);
		assertEquals(3, page(a));
		touch(content, MotionEvent.ACTION_MOVE, 75);
		assertEquals(58, page(a));
		touch(content, MotionEvent.ACTION_UP, 75);
		assertEquals(View.VISIBLE, a.closeButton.getVisibility());
	}

	@Test
	public void opensSampleWithoutShareAndCloseFinishes() {
		// No path, only a raw resource: the bundled sample, which gets no share button.
		ViewerActivity a = open(null, R.raw.sample1);
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.top_btn_share).getVisibility());
		assertEquals(30, page(a));
		a.findViewById(R.id.btn_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tapPlaysSoundInALoopAndNextTouchStopsIt() throws Exception {
		ViewerActivity a = open(record("tap"), 0);
		View content = a.findViewById(R.id.content_view);
		// A down and up at the same x act as a tap rather than a drag, so the sound starts and
		// both buttons hide.
		touch(content, MotionEvent.ACTION_DOWN, 100);
		touch(content, MotionEvent.ACTION_UP, 100);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.audioTrack.getPlayState());
		assertEquals(View.INVISIBLE, a.closeButton.getVisibility());
		assertEquals(View.INVISIBLE, a.audioButton.getVisibility());
		// The next press stops the sound at once, but the buttons come back only on release.
		touch(content, MotionEvent.ACTION_DOWN, 100);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, a.audioTrack.getPlayState());
		touch(content, MotionEvent.ACTION_UP, 100);
		assertEquals(View.VISIBLE, a.closeButton.getVisibility());
		assertEquals(View.VISIBLE, a.audioButton.getVisibility());
	}

	@Test
	public void soundButtonTogglesTheSound() throws Exception {
		ViewerActivity a = open(record("sound"), 0);
		// Each click flips between playing and stopped.
		a.audioButton.performClick();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.audioTrack.getPlayState());
		a.audioButton.performClick();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, a.audioTrack.getPlayState());
	}

	@Test
	public void brokenFileEndsWithResult1() throws Exception {
		// Bytes that do not parse. create() alone is enough, because the activity finishes with
		// result code 1 while being created.
		ViewerActivity a = build(write("broken", "YUDO-SFERA broken".getBytes("UTF-8")), 0).create().get();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
	}

	@Test
	public void uploadThenShareThenShareAgainFromTheServer() throws Exception {
		// With one ticket, the ask dialog lets the upload go ahead.
		server.seedTickets(did, 1);
		// A resolvable ACTION_SEND text/plain target labelled Mail, so the share list has an app
		// entry.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example.mail";
		app.activityInfo.name = "org.example.mail.Send";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "org.example.mail";
		app.nonLocalizedLabel = "Mail";
		shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		ViewerActivity a = open(write("trip", null), 0);
		a.findViewById(R.id.top_btn_share).performClick();
		AlertDialog ask = awaitDialog(a.getString(R.string.upload_share_ask_t), null);
		assertTrue(shadowOf(ask).getMessage().toString().contains("trip"));
		// Enabled because a ticket exists, whereas the zero-ticket test sees it disabled.
		assertTrue(ask.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog share = awaitDialog("Share trip", ask);
		// The upload progress dialog, found among all shown dialogs by its title. By the time the
		// share dialog shows, it has been dismissed at 100.
		AlertDialog upload = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> a.getString(
				R.string.upload_text).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().get();
		assertFalse(upload.isShowing());
		assertEquals(100, ((ProgressBar) ((ViewGroup) shadowOf(upload).getView()).getChildAt(0)).getProgress());
		String id = server.photoIds(did).get(0);
		assertEquals(1, server.photoIds(did).size());
		// The upload spent the only ticket.
		assertEquals(0, server.tickets(did));
		// The returned id is remembered under the file's name, and that lets the second share
		// below skip a new upload.
		assertEquals(id, a.getSharedPreferences("gallery_uploaded_items", 0).getString("trip", null));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("trip", shadowOf(a).getResultIntent().getStringExtra("uploaded_name"));
		// Two entries: item 0 leads to Facebook and item 1 to the Mail app.
		assertEquals(2, share.getListView().getAdapter().getCount());
		shadowOf(share).clickOnItem(1);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
		// The sent text carries the uploaded photo's id.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(id));

		// already uploaded: list.php for that id, no new upload; Facebook logs in, then posts
		a.findViewById(R.id.top_btn_share).performClick();
		AlertDialog again = awaitDialog("Share trip", share);
		// A new dialog rather than the earlier one shown again, and the photo count stays at 1.
		assertNotSame(share, again);
		assertEquals(1, server.photoIds(did).size());
		shadowOf(again).clickOnItem(0);
		awaitToast(R.string.facebook_message_ok);
		assertTrue(FacebookManager.getInstance().isLoggedIn());
	}

	@Test
	public void zeroTicketsDisablesContinueAndBuyResumesTheUpload() throws Exception {
		// The controller is kept so the same activity can later be paused, given a new intent and
		// resumed. No tickets are seeded.
		ActivityController<ViewerActivity> c = build(write("zero", null), 0).setup();
		ViewerActivity a = c.get();
		a.findViewById(R.id.top_btn_share).performClick();
		AlertDialog ask = awaitDialog(a.getString(R.string.upload_share_ask_t), null);
		// Without tickets, continuing is disabled and the positive button leads to buying.
		assertFalse(ask.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets queued main-looper work run before the started activity is read.
		shadowOf(getMainLooper()).idle();
		Intent buy = shadowOf(a).getNextStartedActivity();
		// The purchase intent names the action to resume and the file, so the viewer can take up
		// this upload afterwards.
		assertEquals(AccountActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("resume_upload", buy.getStringExtra("action"));
		assertEquals("zero", buy.getStringExtra("file_title"));
		assertTrue(server.photoIds(did).isEmpty());

		// the purchase is made (AccountActivityTest buys); its success dialog sends continue_upload here
		server.seedTickets(did, 1);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, buy).get();
		// The success path with result 0 starts an intent back to ViewerActivity.
		new PurchaseSuccessListener(new PurchaseListener(account)).onResult(0);
		Intent back = shadowOf(account).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), back.getComponent().getClassName());
		// Delivers that intent to the same activity, which then asks again.
		c.pause().newIntent(back).resume();
		AlertDialog resumed = awaitDialog(a.getString(R.string.upload_share_ask_t), ask);
		// Now enabled, since a ticket exists.
		assertTrue(resumed.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
	}

	@Test
	public void shareOfAnExpiredPhotoOrWithoutAnswerSaysSo() throws Exception {
		// A photo whose time is one minute in the past, which the share treats as expired, as the
		// awaited toast shows.
		String id = server.addPhoto(did, "old", 480, 360, System.currentTimeMillis() - 60000);
		// Links the name to the id, so sharing looks up this photo instead of uploading.
		GalleryActivity.rememberUploadedName(getApplication(), "old", id);
		ViewerActivity a = open(write("old", null), 0);
		a.findViewById(R.id.top_btn_share).performClick();
		awaitToast(R.string.gallery_share_has_expired);

		// From here every request fails, and the share reports a connection error.
		server.setFailing(true);
		a.findViewById(R.id.top_btn_share).performClick();
		awaitToast(R.string.connection_error);
	}
}
