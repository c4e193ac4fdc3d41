/*
 * Checks the gallery's local page under Robolectric. clearStorage empties the storage directory
 * before each test, and stopActivity tears the activity down after it. junk writes empty files
 * with a set date, record writes a real 60-frame photo through SferaFileWriter, and launch starts
 * the activity with a geocoder that answers one fixed place. Rows fill in their marks and
 * thumbnails later, so tests poll with waitFor, which idles the main looper between 20 ms sleeps.
 * menu opens an item's popup and clicks an entry by view id; settle advances the pager's scroll.
 */
package com.lanlarel.sfera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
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

/** GalleryActivity's local page: list, thumbnails and marks, item menu (edit, delete), tabs. */
@RunWith(RobolectricTestRunner.class)
public final class GalleryLocalTest {

	private ActivityController<GalleryActivity> controller;
	private GalleryActivity activity;
	/**
	 * The writer callback's result code; -1 means no result yet.
	 */
	private int saved;

	@Before
	public void clearStorage() {
		File dir = new File(DeviceUtils.storageDir);
		dir.mkdirs();
		// mkdirs just ran, so listFiles has a directory to read; only direct children are deleted.
		for (File file : dir.listFiles())
			file.delete();
	}

	@After
	public void stopActivity() {
		// controller stays null in a test that never launched.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 500 polls 20 ms apart (about 10 s); the final assertion fails if the condition
		// never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/* A file of junk (the list only reads its name and date). */
	private static File junk(String name, long date) throws Exception {
		File file = new File(DeviceUtils.storageDir + name);
		// A zero-length file. Its modified date is what orders it in the list.
		new FileOutputStream(file).close();
		file.setLastModified(date);
		return file;
	}

	/* A real photo with sound and a location, written as the camera writes it. */
	private File record(String title) throws Exception {
		// Reset before the writer starts, so waitFor sees this write's result and not an old one.
		saved = -1;
		SferaFileWriter writer = new SferaFileWriter(64, 48, 0, 8000, 36, 48, 80, 8000,
			DeviceUtils.storageDir + title + ".sfera", r -> saved = r);
		// 640 silent samples, a location, then 60 zeroed 64x48 NV21 frames of 4608 bytes each,
		// each in its own array; flush ends the write, and the result must be 0.
		writer.writeSamples(new short[640], 640);
		writer.setLocation(35.0, 135.75);
		byte[] nv21 = new byte[64 * 48 * 3 / 2];
		for (int j = 0; j < 60; j++)
			writer.addPreviewFrame(nv21.clone());
		writer.flush();
		waitFor(() -> saved >= 0);
		assertEquals(0, saved);
		return new File(DeviceUtils.storageDir + title + ".sfera");
	}

	private GalleryActivity launch() {
		// Only create runs before the geocoder is stubbed, so every place lookup returns "Kyoto,
		// Japan"; the rest of the lifecycle follows.
		controller = Robolectric.buildActivity(GalleryActivity.class).create();
		activity = controller.get();
		Address place = new Address(Locale.US);
		place.setLocality("Kyoto");
		place.setCountryName("Japan");
		shadowOf(activity.photoLoader.geocoder).setFromLocation(Collections.singletonList(place));
		controller.start().postCreate(null).resume().visible();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private LocalGalleryItem item(String name) {
		// Linear search by name; null when absent, which the delete test checks.
		for (Object item : activity.galleryItems)
			if (((LocalGalleryItem) item).getName().equals(name))
				return (LocalGalleryItem) item;
		return null;
	}

	/* Waits for the item's marks, then opens its quick action menu and picks an entry. */
	private void menu(LocalGalleryItem item, int entry) throws Exception {
		// The row must be ready and bound before the click opens its popup. The entry ids used are
		// 0 open, 1 share, 2 upload, 3 edit and 4 delete.
		waitFor(() -> item.isReady() && item.getView() != null);
		item.getView().performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/* Plays the pager's scroll to its end: Robolectric draws no frames that would. */
	private void settle() {
		// 60 ticks of 20 ms give 1.2 s of looper time, and computeScroll moves the scroller on
		// each tick.
		for (int i = 0; i < 60; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			activity.viewPager.computeScroll();
		}
	}

	private static PhotoServer server() {
		PhotoServer server = PhotoServer.start();
		// reset clears photos left on the shared server by earlier tests.
		server.reset();
		return server;
	}

	private static String did() {
		// READ_PHONE_STATE is granted before the device id is read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return DeviceUtils.getDeviceId2(RuntimeEnvironment.getApplication());
	}

	private String sample(int n) {
		return "Sample " + n;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void listsFilesNewestFirstThenSamples() throws Exception {
		// By date, new (1.3e12) comes before middle (1.2e12) and old (1.0e12). notes.txt and
		// noextension are newer still but are not listed. The upper-case .SFERA file is listed,
		// and every name is shown without its extension; the three samples follow the files.
		junk("old.sfera", 1000000000000L);
		junk("new.sfera", 1300000000000L);
		junk("middle.SFERA", 1200000000000L);
		junk("notes.txt", 1400000000000L);
		junk("noextension", 1400000000000L);
		launch();
		ArrayList<String> names = new ArrayList<>();
		for (Object item : activity.galleryItems)
			names.add(((LocalGalleryItem) item).getName());
		assertEquals(Arrays.asList("new", "middle", "old", sample(1), sample(2), sample(3)), names);

		View newest = item("new").getView();
		assertNotNull(newest);
		assertEquals("new", ((TextView) newest.findViewById(R.id.title_text_view)).getText().toString());
		// The date is formatted in the default time zone, as the row shows it.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(1300000000000L)),
			((TextView) newest.findViewById(R.id.date_text_view)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.date_view).getVisibility());
		// Both rows sit in the same parent list.
		assertSame(newest.getParent(), item("middle").getView().getParent());
		View sample = item(sample(1)).getView();
		// Sample rows keep their date view invisible.
		assertEquals(View.INVISIBLE, sample.findViewById(R.id.date_view).getVisibility());
	}

	@Test
	public void thumbnailSoundPlaceAndUploadedMarkArrive() throws Exception {
		record("trip");
		junk("plain.sfera", 1000000000000L);
		// Marks "trip" as uploaded under the id "abc".
		GalleryActivity.rememberUploadedName(RuntimeEnvironment.getApplication(), "trip", "abc");
		launch();
		LocalGalleryItem trip = item("trip");
		// The place is awaited before the row's marks are checked.
		waitFor(() -> trip.getLocation() != null);
		View view = trip.getView();
		assertNotNull(trip.getBitmap());
		// the row draws the thumbnail: the photo's own picture (decoded bytes) in the frame
		String thumbnail = shadowOf(trip.getBitmap()).getDescription();
		assertTrue(thumbnail.contains(" bytes transformed by Matrix"));
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.findViewById(R.id.thumbnail_view).draw(canvas);
		assertTrue(shadowOf(canvas).getDescription().contains(thumbnail));
		// a wide frame keeps its aspect in the space it is given
		GalleryActivity.ThumbnailView frame = (GalleryActivity.ThumbnailView) view.findViewById(R.id.thumbnail_view);
		// A 2:1 frame measures 200x100 even under an exact 400x400 spec.
		frame.setDrawParams(null, 200, 100);
		int space = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		frame.measure(space, space);
		assertEquals(200, frame.getMeasuredWidth());
		assertEquals(100, frame.getMeasuredHeight());
		assertEquals(View.VISIBLE, view.findViewById(R.id.speaker_icon_image_view).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.uploaded_icon_image_view).getVisibility());
		assertEquals("Kyoto, Japan", ((TextView) view.findViewById(R.id.location_text_view)).getText().toString());

		// an unreadable file gets no marks
		LocalGalleryItem plain = item("plain");
		// The empty file cannot be read, so it gets no sound, uploaded or place marks.
		waitFor(plain::isReady);
		View plainView = plain.getView();
		assertEquals(View.GONE, plainView.findViewById(R.id.speaker_icon_image_view).getVisibility());
		assertEquals(View.GONE, plainView.findViewById(R.id.uploaded_icon_image_view).getVisibility());
		assertEquals(View.INVISIBLE, plainView.findViewById(R.id.location_view).getVisibility());
	}

	@Test
	public void samplesOpenStraightFilesOpenUploadShareByMenu() throws Exception {
		File file = junk("mine.sfera", 1000000000000L);
		// A server photo that expires one day ahead (86400000 ms), remembered as the upload of
		// "mine".
		String id = server().addPhoto(did(), "mine", 360, 480, System.currentTimeMillis() + 86400000L);
		GalleryActivity.rememberUploadedName(RuntimeEnvironment.getApplication(), "mine", id);
		launch();
		LocalGalleryItem sample = item(sample(2));
		waitFor(() -> sample.isReady() && sample.getView() != null);
		// A sample opens the viewer directly, by resource id and with no file path.
		sample.getView().performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.raw.sample2, intent.getIntExtra("resourceId", -1));
		assertNull(intent.getStringExtra("filePath"));

		// The open entry gives a file path and a resourceId of 0.
		menu(item("mine"), 0);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(file.getPath(), intent.getStringExtra("filePath"));
		assertEquals(0, intent.getIntExtra("resourceId", -1));

		// an uploaded file is not uploaded again; share shows it from the online page
		menu(item("mine"), 2);
		assertEquals("This photo is already uploaded", ShadowToast.getTextOfLatestToast());
		menu(item("mine"), 1);
		assertEquals(1, activity.viewPager.getCurrentItem());
		waitFor(() -> dialog() != null && "Share mine".equals(String.valueOf(shadowOf(dialog()).getTitle())));
	}

	@Test
	public void renameRefusesAnExistingName() throws Exception {
		File first = junk("first.sfera", 1000000000000L);
		File second = junk("second.sfera", 1100000000000L);
		launch();
		LocalGalleryItem item = item("first");

		// Edit holds the rename field. An existing name is refused with a dialog, both files are
		// kept and the item keeps its name.
		menu(item, 3);
		((EditText) dialog().findViewById(R.id.rename_edit_text)).setText("second");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("A photo of that name exists.", message(dialog()));
		assertTrue(first.exists());
		assertTrue(second.exists());
		assertEquals("first", item.getName());

		menu(item, 3);
		assertEquals("first", ((EditText) dialog().findViewById(R.id.rename_edit_text)).getText().toString());
		((EditText) dialog().findViewById(R.id.rename_edit_text)).setText("third");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(first.exists());
		assertTrue(new File(DeviceUtils.storageDir + "third.sfera").exists());
		assertEquals("third", item.getName());
		assertEquals("third", ((TextView) item.getView().findViewById(R.id.title_text_view)).getText().toString());
	}

	@Test
	public void editStripsLocationThenSound() throws Exception {
		File file = record("walk");
		GalleryActivity.rememberUploadedName(RuntimeEnvironment.getApplication(), "walk", "abc");
		launch();
		LocalGalleryItem item = item("walk");
		menu(item, 3);
		// Remove sound is enabled because the recorded file has sound.
		assertTrue(dialog().findViewById(R.id.remove_sound_check_box).isEnabled());
		((CheckBox) dialog().findViewById(R.id.remove_location_check_box)).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		// Flag 2 (location) is cleared and flag 4 (sound) kept. The rewrite also drops the
		// uploaded mark and its key in "gallery_uploaded_items".
		SferaFile rewritten = new SferaFile(file.getPath(), null, 0, 1);
		assertFalse(rewritten.hasFlag(2));
		assertTrue(rewritten.hasFlag(4));
		assertEquals(View.INVISIBLE, item.getView().findViewById(R.id.location_view).getVisibility());
		assertEquals(View.VISIBLE, item.getView().findViewById(R.id.speaker_icon_image_view).getVisibility());
		// the rewritten file is no longer the uploaded one
		assertEquals(View.GONE, item.getView().findViewById(R.id.uploaded_icon_image_view).getVisibility());
		assertFalse(activity.getSharedPreferences("gallery_uploaded_items", 0).contains("walk"));

		// no location left to strip; then the sound goes
		menu(item, 3);
		// With no location left, its checkbox is disabled.
		assertFalse(dialog().findViewById(R.id.remove_location_check_box).isEnabled());
		((CheckBox) dialog().findViewById(R.id.remove_sound_check_box)).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new SferaFile(file.getPath(), null, 0, 1).hasFlag(4));
		assertEquals(View.GONE, item.getView().findViewById(R.id.speaker_icon_image_view).getVisibility());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		File file = junk("gone.sfera", 1000000000000L);
		launch();
		LocalGalleryItem item = item("gone");

		// Delete asks first: the negative button keeps the file, the positive one removes both the
		// file and the item, leaving the three samples.
		menu(item, 4);
		assertEquals("Delete this photo?", message(dialog()));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(file.exists());

		menu(item, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertNull(item("gone"));
		assertEquals(3, activity.galleryItems.size());
	}

	@Test
	public void tabsFollowSwipesAndClicksAndTheOnlinePageLoadsAndClears() throws Exception {
		// One uploaded photo on the server for this device id.
		server().addPhoto(did(), "up", 360, 480, System.currentTimeMillis() + 86400000L);
		launch();
		ViewPagerTabs tabs = activity.tabs;
		ViewPager pager = activity.viewPager;
		assertEquals(2, tabs.getChildCount());
		TextView online = (TextView) tabs.getChildAt(1);
		assertEquals("Online", online.getText().toString());
		int side = online.getLeft();
		// The online tab starts right of centre.
		assertTrue(side > tabs.getWidth() / 2);

		// a swipe draws the online tab towards the middle, then shows and loads its page
		pager.beginFakeDrag();
		// Two drags of a third of the width each. The first already moves the online tab left;
		// after settling, page 1 shows, loads its one photo and centres its tab to within 1 px.
		pager.fakeDragBy(-pager.getWidth() / 3f);
		assertTrue(online.getLeft() < side);
		pager.fakeDragBy(-pager.getWidth() / 3f);
		pager.endFakeDrag();
		settle();
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> activity.onlineItems.size() == 1);
		assertEquals(tabs.getWidth() / 2, (online.getLeft() + online.getRight()) / 2, 1);

		// a click on the local tab goes back and clears the online page, one on the online tab loads it
		tabs.getChildAt(0).performClick();
		settle();
		View progress = activity.findViewById(R.id.online_progress_view);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, ((ListView) activity.findViewById(R.id.online_list_view)).getAdapter().getCount());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertTrue(online.getLeft() > tabs.getWidth() / 2);
		online.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, progress.getVisibility());
	}
}
