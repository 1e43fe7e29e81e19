package com.drarorex.fortune;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The start command (see README): the app as Android starts it, against the API stand-in; prints
 * the texts the first screen shows and writes a screenshot to target/start.png.
 */
@RunWith(FortuneTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this starts whatever
		// screen the app declares and not a fixed class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("API stand-in: " + System.getProperty("fortune.api"));
		Activity activity = show(launch);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (activity.isFinishing() && next != null) {
			// a new user first sees the walkthrough: go to its last page and tap it
			activity = show(next);
			ViewPager pager = (ViewPager) activity.findViewById(R.id.view_page);
			// Passing false jumps straight to the page without the scroll animation, and idle then
			// runs the queued main-looper work so that page's views exist.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
			// Every attached page with a click listener is clicked, not just the last one.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).hasOnClickListeners()) {
					pager.getChildAt(i).performClick();
				}
			}
			activity = show(shadowOf(activity).getNextStartedActivity());
		}
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws when the width or height is zero, so this depends on setup() having
		// laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target does
		// not exist.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Starts the screen the intent names, waits for its data and prints what it shows. */
	private static Activity show(Intent intent) throws Exception {
		// The intent must name a component, and asSubclass throws if that class is not an
		// Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		Screens.settle();
		System.out.println("Screen " + screen.getSimpleName() + " shows:");
		for (String text : Screens.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		return activity;
	}
}
