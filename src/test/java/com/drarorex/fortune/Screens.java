package com.drarorex.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.android.volley.RequestQueue;
import com.drarorex.fortune.core.FortuneApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Helpers for driving screens: start them as Android would, wait for the API stand-in's answers,
 * act on them as a user would and read what they show.
 */
final class Screens {
	/** The stand-in's demo account. */
	static final String DEMO = "13800000000";

	private Screens() {
	}

	// ---- starting screens ----------------------------------------------------------------------

	/** The launcher activity the manifest names, as the home screen starts it. */
	static Activity launch() throws Exception {
		return launcher().get();
	}

	private static <T extends Activity> ActivityController<T> launcher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The home screen of a user who has seen the walkthrough, on the given tab (a tab's view id). */
	static MainActivity home(int tab) throws Exception {
		return homeScreen(tab).get();
	}

	/** The same, with its controller, which hands it the intents Android gives a singleTask screen. */
	static ActivityController<MainActivity> homeScreen(int tab) throws Exception {
		// commit() writes synchronously, so the flag is stored before the launcher starts and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("isFirstRunning", Context.MODE_PRIVATE)
				.edit().putBoolean("item", false).commit();
		ActivityController<MainActivity> main = launcher();
		click(main.get().findViewById(tab));
		return main;
	}

	/** Hands the main screen the intent the given screen started it with, as Android does (singleTask). */
	static MainActivity backHome(ActivityController<MainActivity> main, Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The existing instance gets the intent through onNewIntent; no second main screen is
		// built.
		main.newIntent(intent);
		settle();
		return main.get();
	}

	/** Starts the screen the intent names, as Android would, and lets its first requests come back. */
	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the screen through create, start and resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return controller;
	}

	/** Starts the screen the given one started last (plainly or for a result). */
	static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the shadow; with none started it gives null
		// and this fails.
		return Screens.<T>start(shadowOf(from).getNextStartedActivity()).get();
	}

	/** Taps the view and starts the screen it opens. */
	static <T extends Activity> T tap(Activity activity, int id) throws Exception {
		return Screens.<T>tapController(activity, id).get();
	}

	/** The same, giving the started screen's controller. */
	static <T extends Activity> ActivityController<T> tapController(Activity activity, int id) throws Exception {
		click(activity.findViewById(id));
		return start(shadowOf(activity).getNextStartedActivity());
	}

	// ---- signing in ----------------------------------------------------------------------------

	/**
	 * Signs the demo account in through a login screen of its own, which greets the user and opens
	 * the main screen.
	 */
	static LoginActivity signIn(String password) throws Exception {
		LoginActivity login = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), password);
		// toast() clears the shadow, so a later look sees only newer toasts.
		assertEquals("登录成功！", toast());
		// the main screen it opens is the one home() starts
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
				.getClassName());
		return login;
	}

	/** Signs the demo account in through the given login screen and waits for it to close. */
	static LoginActivity signIn(LoginActivity login, String password) throws Exception {
		submitLogin(login, password);
		// Closing the screen is the sign that the login answer has come back.
		waitFor(login::isFinishing);
		return login;
	}

	/** Fills the login form with the demo account and the given password and sends it. */
	static void submitLogin(Activity login, String password) {
		type(login, R.id.user_mobile, DEMO);
		type(login, R.id.user_psd, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** The login screen the caller started for a result, started with the caller waiting for it. */
	static LoginActivity loginFor(Activity caller) {
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, asked);
		// Set before setup, so the screen has a caller from onCreate on.
		shadowOf(login.get()).setCallingActivity(caller.getComponentName());
		return login.setup().get();
	}

	// ---- acting on a screen --------------------------------------------------------------------

	/** Clicks the view, which must answer the click, and lets what it starts come back. */
	static void click(View view) throws Exception {
		// False means the view has no click listener, so the step would do nothing.
		assertTrue(view.performClick());
		settle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks an entry of a spinner, as its drop-down does, and waits for the screen to load again. */
	static void choose(Activity screen, int spinner, int position) throws Exception {
		((IcsSpinner) screen.findViewById(spinner)).setSelection(position);
		loaded(screen);
	}

	/** The entries a spinner offers. */
	static List<String> choices(Activity screen, int spinner) {
		Adapter adapter = ((IcsSpinner) screen.findViewById(spinner)).getAdapter();
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			choices.add(String.valueOf(adapter.getItem(i)));
		}
		return choices;
	}

	/** The latest dialog, which must be showing. */
	static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		settle();
	}

	/** Waits for the given toast. */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The latest toast since the last look, or null. */
	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Cleared, so the next call returns null unless another toast appears.
		ShadowToast.reset();
		return text;
	}

	// ---- pull-to-refresh lists -----------------------------------------------------------------

	/** The list inside the screen's pull-to-refresh view of the given id. */
	static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The row shown at the given data position (the pull list's header left out), scrolled into view. */
	static View row(ListView list, int position) throws Exception {
		// Data positions leave out the header; with one header, data 0 is list position 1.
		int at = position + list.getHeaderViewsCount();
		if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
			list.setSelection(at);
			settle();
		}
		// Children are indexed from the first visible position, not from the top of the data.
		View row = list.getChildAt(at - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " is not shown", row);
		return row;
	}

	/** Taps the row at the given data position, as a finger on it would. */
	static void tapRow(ListView list, int position) throws Exception {
		int at = position + list.getHeaderViewsCount();
		// The item click takes the list position, header included, not the data position.
		list.performItemClick(row(list, position), at, list.getItemIdAtPosition(at));
		settle();
	}

	/** The texts of each data row of a pull-to-refresh list (header and footer left out). */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Header and footer give null items and are skipped.
			if (adapter.getItem(i) != null) {
				// A row built afresh, with no view to reuse, so rows scrolled out of sight are
				// read too.
				rows.add(texts(adapter.getView(i, null, list)));
			}
		}
		return rows;
	}

	/**
	 * Drags a pull-to-refresh list as a finger would: up from its end for the next page, or down from
	 * its top to load it again.
	 */
	static void pull(ListView list, boolean up) throws Exception {
		// The list sits two levels below its pull view.
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent().getParent();
		// A pull only starts at the matching end: the last data row (footer left out) going up,
		// the top going down.
		list.setSelection(up ? list.getCount() - 1 - list.getFooterViewsCount() : 0);
		settle();
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// Starts at 90% of the height going up or 10% going down, then 20 moves of 20 px, 400 px
		// in all, 10 ms apart.
		float y = pull.getHeight() * (up ? 0.9f : 0.1f);
		int step = up ? -20 : 20;
		touch(pull, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) {
			touch(pull, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step);
		}
		touch(pull, t + 250, MotionEvent.ACTION_UP, x, y + 20 * step);
		settle();
	}

	private static void touch(View view, long time, int action, float x, float y) {
		// The event is recycled after dispatch, so it is not kept past this call.
		MotionEvent event = MotionEvent.obtain(time - 250, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	// ---- waiting -------------------------------------------------------------------------------

	/** Runs the main looper until the condition holds (Volley answers arrive on it). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is tested before each round; one already true costs just a final idle.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idle runs what is posted on the main looper; the sleep gives Volley's threads time
			// to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests in flight come back, and the screens' own delayed work run. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// && binds before ||: the first 25 rounds always run, then more only while requests are in
		// flight and the 10 s have not passed.
		for (int i = 0; i < 25 || inFlight() > 0 && System.currentTimeMillis() < end; i++) {
			// idleFor moves the looper clock forward, so delayed posts come due and run.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Requests added to the app's queue and not yet delivered. */
	private static int inFlight() throws Exception {
		// No API instance yet means no queue, so nothing can be in flight.
		if (FortuneApi.getInstance() == null) {
			return 0;
		}
		RequestQueue queue = FortuneApi.getInstance().getRequestQueue();
		// Reads Volley's private set of requests not yet finished; this depends on that field's
		// name.
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(queue);
		// Volley's threads change the set under this lock.
		synchronized (requests) {
			return requests.size();
		}
	}

	/** Waits until the screen's loading indicator is gone, its request come back. */
	static void loaded(Activity screen) throws Exception {
		// Settled first, so the screen's request has started before the indicator is watched, and
		// again after, so its rows are laid out.
		settle();
		waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
		settle();
	}

	// ---- reading -------------------------------------------------------------------------------

	/** Every non-empty text the screen shows, in layout order. */
	static List<String> texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	/** Every non-empty text of the shown views under root, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed, and those that are only whitespace are left out.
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
