/*
 * Robolectric tests for HomeActivity's splash and menu, the top bar navigation of the app's
 * screens, SettingsActivity's check boxes and HelpActivity's text. setUp nulls the static instance
 * fields of AppSettings, FacebookManager and BillingManager and initialises them again, so each
 * test reads state from preferences rather than from an earlier test. The splash tests use real
 * sleeps plus main-looper idling to observe the 3 s timer. Navigation checks read the next started
 * intent from each activity's shadow and its CLEAR_TOP flag.
 */
package com.lanlarel.sfera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** Home (splash, menu, Exit), Settings and Help screens. */
@RunWith(RobolectricTestRunner.class)
public final class HomeActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The singletons outlive a test; start each from its preferences as the app does.
		forget(AppSettings.class);
		forget(FacebookManager.class);
		forget(BillingManager.class);
		// BillingManager.init takes no context; the other two read their state from the
		// application.
		BillingManager.init();
		AppSettings.initialize(app);
		FacebookManager.initialize(app);
	}

	private static void forget(Class<?> singleton) throws Exception {
		// Fails with NoSuchFieldException for a class without a static instance field.
		java.lang.reflect.Field f = singleton.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static String started(Activity a) {
		// Consumes the next started intent; a NullPointerException follows if none was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static ShadowActivity.IntentForResult waitForCamera(HomeActivity home) throws Exception {
		ShadowActivity.IntentForResult r = null;
		// At most 250 rounds of 20 ms, about 5 s, idling so the splash timer's posted task can
		// run; null if nothing started.
		for (int i = 0; i < 250 && r == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			r = shadowOf(home).getNextStartedActivityForResult();
			if (r == null) Thread.sleep(20);
		}
		return r;
	}

	@Test
	public void splashTapOpensCameraThenHomeButtonsOpenTheirScreens() throws Exception {
		// Only created: the tap must come before the 3 s timer, and a cold sandbox can take longer
		// than that to lay the splash out.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertNull(home.findViewById(R.id.home_btn_camera));
		home.findViewById(R.id.content_view).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		// The camera is started for a result with request code 1.
		assertEquals(1, camera.requestCode);
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		assertSame(camera.intent, shadowOf(home).getNextStartedActivity()); // one start, logged in both lists
		home.findViewById(R.id.content_view).performClick(); // a second tap before the camera covers it
		// The tap stopped the 3 s timer: no second camera.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivityForResult());

		// A cancelled camera result brings up the home menu and its buttons.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Buttons and expected screens are paired by index.
		int[] buttons = {R.id.home_btn_camera, R.id.home_btn_gallery, R.id.home_btn_account,
				R.id.home_btn_settings, R.id.home_btn_help, R.id.top_btn_camera, R.id.top_btn_account};
		Class<?>[] screens = {CameraActivity.class, GalleryActivity.class, AccountActivity.class,
				SettingsActivity.class, HelpActivity.class, CameraActivity.class, GalleryActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(home));
		}
		home.findViewById(R.id.top_btn_home).performClick();
		// The home button on home itself starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void splashTimerOpensCameraAfterThreeSecondsUnlessLeftWithBack() throws Exception {
		ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).create();
		// This splash is finished and destroyed before its timer fires, so it must start nothing
		// later.
		left.get().finish(); // back
		left.destroy();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		long start = System.currentTimeMillis();
		ShadowActivity.IntentForResult camera = waitForCamera(home);
		// At least 2900 ms, leaving 100 ms slack below the 3 s timer.
		assertTrue(System.currentTimeMillis() - start >= 2900);
		assertEquals(1, camera.requestCode);
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// the splash left with back opens nothing
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void exitFinishesHomeFromEveryScreen() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create();
		HomeActivity home = c.get();
		// Tapping stops the timer and starts the camera, whose intent is cleared next.
		home.findViewById(R.id.content_view).performClick(); // no stray timer later
		shadowOf(home).clearNextStartedActivities(); // the camera
		shadowOf(home).clickMenuItem(R.id.resume);
		assertFalse(home.isFinishing());
		for (Class<? extends Activity> screen : new Class[] {SettingsActivity.class, HelpActivity.class,
				GalleryActivity.class, AccountActivity.class}) {
			// Resume starts nothing; exit starts Home with the exit extra and CLEAR_TOP, bringing
			// back the existing home.
			Activity a = Robolectric.buildActivity(screen).create().get();
			shadowOf(a).clickMenuItem(R.id.resume);
			assertNull(shadowOf(a).getNextStartedActivity());
			shadowOf(a).clickMenuItem(R.id.exit);
			Intent exit = shadowOf(a).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), exit.getComponent().getClassName());
			assertTrue(exit.getBooleanExtra("exit", false));
			assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
		// A new intent without the extra keeps home open; with exit=true it finishes.
		c.newIntent(new Intent());
		assertFalse(home.isFinishing());
		c.newIntent(new Intent().putExtra("exit", true));
		assertTrue(home.isFinishing());
		// On a second home, the exit menu item finishes it directly.
		HomeActivity other = Robolectric.buildActivity(HomeActivity.class).create().get();
		other.findViewById(R.id.content_view).performClick();
		shadowOf(other).clickMenuItem(R.id.exit);
		assertTrue(other.isFinishing());
	}

	@Test
	public void topBarsOfTheOtherScreensOpenTheirTargetAndFinish() {
		// Each row: the screen, the top bar button and the screen it must open.
		Object[][] bars = {
				{SettingsActivity.class, R.id.top_btn_home, HomeActivity.class},
				{SettingsActivity.class, R.id.top_btn_camera, CameraActivity.class},
				{HelpActivity.class, R.id.top_btn_home, HomeActivity.class},
				{HelpActivity.class, R.id.top_btn_camera, CameraActivity.class},
				{GalleryActivity.class, R.id.top_btn_home, HomeActivity.class},
				{GalleryActivity.class, R.id.top_btn_camera, CameraActivity.class},
				{GalleryActivity.class, R.id.top_btn_account, AccountActivity.class},
				{AccountActivity.class, R.id.top_btn_home, HomeActivity.class},
				{AccountActivity.class, R.id.top_btn_camera, CameraActivity.class},
				{AccountActivity.class, R.id.top_btn_gallery, GalleryActivity.class},
				{CameraActivity.class, R.id.top_btn_home, HomeActivity.class},
				{CameraActivity.class, R.id.top_btn_gallery, GalleryActivity.class},
				{CameraActivity.class, R.id.top_btn_settings, SettingsActivity.class}};
		for (Object[] bar : bars) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) bar[0]).create().get();
			a.findViewById((Integer) bar[1]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) bar[2]).getName(), next.getComponent().getClassName());
			// Every top bar jump uses CLEAR_TOP and finishes the screen it leaves.
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void settingsBoxesStoreAppSettingsThatSurviveARestart() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// All three boxes start checked; each click unchecks one.
		int[] ids = {R.id.high_quality_check_box, R.id.sound_recording_check_box, R.id.gps_location_check_box};
		for (int id : ids) {
			CheckBox box = s.findViewById(id);
			assertTrue(box.isChecked());
			box.performClick();
		}
		// High quality off gives quality 0.
		assertEquals(0, AppSettings.getInstance().getQuality());
		// Rebuilding from preferences proves the values were stored, not just held in memory.
		forget(AppSettings.class);
		AppSettings.initialize(app);
		AppSettings settings = AppSettings.getInstance();
		assertEquals(0, settings.getQuality());
		assertFalse(settings.isSoundRecordingEnabled());
		assertFalse(settings.isGpsLocationEnabled());
		s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int id : ids) assertFalse(((CheckBox) s.findViewById(id)).isChecked());
		((CheckBox) s.findViewById(R.id.high_quality_check_box)).performClick();
		forget(AppSettings.class);
		AppSettings.initialize(app);
		// Checking high quality again stores quality 1.
		assertEquals(1, AppSettings.getInstance().getQuality());
	}

	@Test
	public void soundRowIsHiddenOnAnUnsupportedDevice() throws Exception {
		// The device is set before AppSettings is rebuilt, so it reads the unsupported model,
		// reports sound recording off and hides its row.
		ShadowBuild.setManufacturer("motorola");
		ShadowBuild.setModel("XT910");
		forget(AppSettings.class);
		AppSettings.initialize(app);
		assertFalse(AppSettings.getInstance().isSoundRecordingEnabled());
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.sound_recording_view).getVisibility());
	}

	@Test
	public void facebookBoxLogsInAndOut() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox box = s.findViewById(R.id.facebook_check_box);
		// Unchecked because setUp rebuilt FacebookManager logged out.
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(box.isChecked());
		assertTrue(FacebookManager.getInstance().isLoggedIn());
		// The session is stored and read back by the next start.
		forget(FacebookManager.class);
		FacebookManager.initialize(app);
		assertTrue(FacebookManager.getInstance().isLoggedIn());
		s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		box = s.findViewById(R.id.facebook_check_box);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(box.isChecked());
		assertFalse(FacebookManager.getInstance().isLoggedIn());
		// Logging out removes the token from the "facebook" preferences, so the next start is
		// logged out too.
		assertNull(app.getSharedPreferences("facebook", 0).getString("token", null));
		forget(FacebookManager.class);
		FacebookManager.initialize(app);
		assertFalse(FacebookManager.getInstance().isLoggedIn());
	}

	@Test
	public void helpTextHoldsTheVersionName() throws Exception {
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertFalse(version.isEmpty());
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String text = ((TextView) h.findViewById(R.id.help_text_view)).getText().toString();
		// The help string is formatted with the package's version name.
		assertEquals(app.getString(R.string.help_text, version), text);
	}
}
