package com.drarorex.fortune;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.drarorex.fortune.core.FortuneApi;

/** Helpers for driving screens: wait for the API stand-in's answers, read what a screen shows. */
final class Screens {
	private Screens() {
	}

	/** Runs the main looper until the condition holds (Volley answers arrive on it). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests in flight come back, and the screens' own delayed work run. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (int i = 0; i < 25 || inFlight() > 0 && System.currentTimeMillis() < end; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Requests added to the app's queue and not yet delivered. */
	private static int inFlight() throws Exception {
		if (FortuneApi.getInstance() == null) {
			return 0;
		}
		RequestQueue queue = FortuneApi.getInstance().getRequestQueue();
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(queue);
		synchronized (requests) {
			return requests.size();
		}
	}

	/** Every non-empty text of the shown views under root, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
