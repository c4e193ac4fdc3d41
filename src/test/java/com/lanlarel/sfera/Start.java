package com.lanlarel.sfera;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.MarketBillingService;

import photoserver.PhotoServer;

/**
 * The README's start command, not a test: Robolectric, standing in for the device, launches the
 * manifest's launcher (HomeActivity) with the photo server replacement and the stand-in Market
 * running, and prints the views that the screen shows. Left out of the test run; `mvn test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {

	@Test
	public void start() {
		// Started before the activity so that its requests find the server.
		PhotoServer.start();
		MarketBillingService.install(RuntimeEnvironment.getApplication());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		System.out.println("Sfera is showing:");
		// android.R.id.content is the parent of the activity's own layout, so window decoration is
		// left out.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints one view per line, each level two spaces deeper.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			// getResourceEntryName throws NotFoundException for ids that are not in the resources;
			// those views print without an id.
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) { }
		}
		// Buttons and other TextView subclasses print their text too.
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
