/*
 * Drives the account tab of MainActivity and the screens it opens through the Screens helpers,
 * then checks both what the user sees (views, toasts, dialogs, form errors) and what the device
 * keeps (the user row in the local database and the token FortuneApi sends). Each test begins with
 * nobody signed in and calls signIn itself when it needs a user. Success paths come first, then
 * forms that reject input locally and refusals that come back from the server.
 */
package com.drarorex.fortune;

import static com.drarorex.fortune.Screens.DEMO;
import static com.drarorex.fortune.Screens.dialog;
import static com.drarorex.fortune.Screens.backHome;
import static com.drarorex.fortune.Screens.home;
import static com.drarorex.fortune.Screens.homeScreen;
import static com.drarorex.fortune.Screens.list;
import static com.drarorex.fortune.Screens.loginFor;
import static com.drarorex.fortune.Screens.next;
import static com.drarorex.fortune.Screens.press;
import static com.drarorex.fortune.Screens.signIn;
import static com.drarorex.fortune.Screens.submitLogin;
import static com.drarorex.fortune.Screens.tap;
import static com.drarorex.fortune.Screens.tapRow;
import static com.drarorex.fortune.Screens.toast;
import static com.drarorex.fortune.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.utils.DatabaseHelper;

/** The account tab and the screens it leads to: log in, register, passwords, log out, about. */
@RunWith(FortuneTestRunner.class)
public class AccountTest {
	/**
	 * The message the form set on the field with setError, or null when the field was accepted.
	 */
	static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	/**
	 * Works for EditText too, so it also reads what a form field currently holds.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the database directly, so a save at login and a reset at logout show up at once; null
	 * when nobody is signed in.
	 */
	static User user() {
		return DatabaseHelper.getHelper().currentUser();
	}

	/**
	 * While signed out, the logging-status view on the account tab opens LoginActivity.
	 */
	static Activity loginScreen() throws Exception {
		return tap(home(R.id.tab_user), R.id.view_logging_status);
	}

	/** Fills the registration form and sends it. */
	private static void sendRegistration(Activity register, String mobile, String password, String confirm) {
		type(register, R.id.user_mobile, mobile);
		type(register, R.id.user_psd, password);
		type(register, R.id.psd_confirm, confirm);
		// The click goes through the button's own listener, so local validation runs before
		// anything is sent.
		register.findViewById(R.id.btn_register).performClick();
	}

	/** Fills the password change form and sends it. */
	private static void sendPasswordChange(Activity reset, String old, String password) {
		type(reset, R.id.psd_old, old);
		type(reset, R.id.psd_new, password);
		// The confirmation always matches, so only the old password decides the outcome.
		type(reset, R.id.psd_confirm, password);
		reset.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void accountSummary() throws Exception {
		MainActivity main = home(R.id.tab_user);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_logging_status).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_user).getVisibility());
		// changing the password needs a signed-in user
		assertFalse(main.findViewById(R.id.psd_reset).isShown());
		// getNextStartedActivity removes the intent it returns, so each pass checks only the click
		// just made.
		for (int id : new int[] { R.id.view_my_order, R.id.view_used, R.id.view_my_fortune, R.id.user_logout }) {
			main.findViewById(id).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		signIn("123456");
		MainActivity signedIn = home(R.id.tab_user);
		// The counters are filled by a request that completes later; without waiting, the
		// assertions below would race it.
		Screens.waitFor(() -> text(signedIn, R.id.unused_count).length() > 0);
		assertEquals(View.GONE, signedIn.findViewById(R.id.view_logging_status).getVisibility());
		assertEquals(DEMO, text(signedIn, R.id.user_name));
		// orders, orders with a game to play, games played
		assertEquals("7", text(signedIn, R.id.unused_count));
		assertEquals("1", text(signedIn, R.id.used_count));
		assertEquals("2", text(signedIn, R.id.favorite_count));
	}

	@Test
	public void logIn() throws Exception {
		// The controller is kept so that backHome can bring this same activity back after the
		// login screen finishes.
		ActivityController<MainActivity> home = homeScreen(R.id.tab_user);
		Activity login = tap(home.get(), R.id.view_logging_status);
		assertTrue(login instanceof LoginActivity);
		submitLogin(login, "123456");
		toast("登录成功！");
		assertTrue(login.isFinishing());
		assertEquals(DEMO, user().getDisplayName());
		assertEquals("demo-token-13800000000", user().getAuthToken());
		// The token stored with the user is the same one the API layer now attaches to requests.
		assertEquals(user().getAuthToken(), FortuneApi.getInstance().getAuthToken());
		// the account tab it came from shows the user and the counters
		MainActivity main = backHome(home, login);
		assertEquals(DEMO, text(main, R.id.user_name));
		Screens.waitFor(() -> text(main, R.id.unused_count).length() > 0);
		assertEquals("7", text(main, R.id.unused_count));
	}

	@Test
	public void logIn_fromAGateGoesBackToTheCaller() throws Exception {
		MainActivity main = home(R.id.tab_discount);
		tapRow(list(main, R.id.listview), 0);
		Activity detail = next(main);
		// Favouriting needs a user, so from a signed-out detail screen it opens login.
		detail.findViewById(R.id.discount_favorite).performClick();
		LoginActivity login = loginFor(detail);
		// Cleared so the null check below sees only what the login screen itself starts.
		shadowOf(detail).clearNextStartedActivities();
		signIn(login, "123456");
		// Login returns RESULT_OK to the detail screen instead of opening anything new.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(DEMO, user().getDisplayName());
	}

	@Test
	public void register() throws Exception {
		ActivityController<MainActivity> home = homeScreen(R.id.tab_user);
		Activity register = tap(tap(home.get(), R.id.view_logging_status), R.id.go_register);
		assertTrue(register instanceof RegisterActivity);
		sendRegistration(register, "13700000000", "secret1", "secret1");
		// Registration asks for confirmation in a dialog; only the positive button sends the form.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		toast("注册成功！");
		assertTrue(register.isFinishing());
		assertEquals("13700000000", user().getDisplayName());
		assertEquals(user().getAuthToken(), FortuneApi.getInstance().getAuthToken());
		assertEquals("13700000000", text(backHome(home, register), R.id.user_name));
	}

	@Test
	public void recoverPassword() throws Exception {
		Activity back = tap(loginScreen(), R.id.go_psd_back);
		assertTrue(back instanceof PsdBackActivity);
		type(back, R.id.user_mobile, DEMO);
		back.findViewById(R.id.btn_ok).performClick();
		// On success the screen shows the text of its own findPsw_alert string resource.
		toast(back.getString(R.string.findPsw_alert));
	}

	@Test
	public void changePassword() throws Exception {
		signIn("123456");
		Activity reset = tap(home(R.id.tab_user), R.id.psd_reset);
		assertTrue(reset instanceof PsdResetActivity);
		// The old password must match the one used at sign-in.
		sendPasswordChange(reset, "123456", "654321");
		toast("密码修改成功！");
		assertTrue(reset.isFinishing());
		// the new password signs in
		signIn("654321");
	}

	@Test
	public void logOut() throws Exception {
		signIn("123456");
		MainActivity main = home(R.id.tab_user);
		main.findViewById(R.id.user_logout).performClick();
		// Logout is confirmed through a dialog before anything is cleared.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(user());
		// later requests no longer speak for the signed-out user
		assertNull(FortuneApi.getInstance().getAuthToken());
		assertEquals(View.GONE, main.findViewById(R.id.view_user).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_logging_status).getVisibility());
		// The name survives logout in the USERNAME preferences, separate from the cleared
		// database.
		assertEquals(DEMO, main.getSharedPreferences("USERNAME", Context.MODE_PRIVATE).getString("USERNAME", null));
		// the login screen offers the kept name
		assertEquals(DEMO, text(tap(main, R.id.view_logging_status), R.id.user_mobile));
	}

	@Test
	public void aboutUs() throws Exception {
		// The same id is tapped twice: on the account tab it opens the about screen, and there it
		// opens the detail page.
		Activity about = tap(tap(home(R.id.tab_user), R.id.about_us), R.id.about_us);
		assertTrue(about instanceof AboutUsActivityDetail);
		WebView web = (WebView) about.findViewById(R.id.web_view);
		assertEquals("http://www.app.example/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedback() throws Exception {
		Activity feedback = tap(tap(home(R.id.tab_user), R.id.about_us), R.id.about_feedback);
		assertTrue(feedback instanceof AboutFeedback);
		type(feedback, R.id.about_feedback_content, "希望多一些影城优惠");
		feedback.findViewById(R.id.btn_ok).performClick();
		toast("反馈成功，谢谢您的参与！");
		// After a successful send the field is emptied.
		assertEquals("", text(feedback, R.id.about_feedback_content));
	}

	/** Forms refuse empty or malformed fields on the screen and send nothing. */
	@Test
	public void formsRefuseBadInputOnTheScreen() throws Exception {
		Activity login = loginScreen();
		String required = login.getString(R.string.error_field_required);
		// Submitting an empty login form marks both fields as required.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(required, error(login, R.id.user_mobile));
		assertEquals(required, error(login, R.id.user_psd));

		Activity register = tap(login, R.id.go_register);
		// The form rejects this number and the unequal confirmation together, in one submit.
		sendRegistration(register, "12345678901", "secret1", "secret2");
		assertEquals(register.getString(R.string.error_invalid_mobile), error(register, R.id.user_mobile));
		assertEquals(register.getString(R.string.error_invalid_password_confirm), error(register, R.id.psd_confirm));
		// No dialog means the form stopped before the confirmation step, so nothing was sent.
		assertNull(ShadowAlertDialog.getLatestDialog());

		Activity back = tap(login, R.id.go_psd_back);
		// Too short a number is rejected on the screen.
		type(back, R.id.user_mobile, "1380000");
		back.findViewById(R.id.btn_ok).performClick();
		assertEquals(back.getString(R.string.error_invalid_mobile), error(back, R.id.user_mobile));

		Activity feedback = tap(tap(home(R.id.tab_user), R.id.about_us), R.id.about_feedback);
		feedback.findViewById(R.id.btn_ok).performClick();
		assertEquals(required, error(feedback, R.id.about_feedback_content));
		// The login screen is still open and nobody is signed in after all the rejected forms.
		assertFalse(login.isFinishing());
		assertNull(user());
	}

	/** What the server refuses is told to the user, and nothing changes on the device. */
	@Test
	public void serverRefusalsAreShown() throws Exception {
		Activity login = loginScreen();
		// A wrong password gets the server's message as a toast and leaves the login screen open.
		submitLogin(login, "wrong1");
		toast("用户名或密码错误");
		assertFalse(login.isFinishing());

		Activity register = tap(login, R.id.go_register);
		// DEMO is already registered, so the server refuses the registration after the dialog is
		// confirmed.
		sendRegistration(register, DEMO, "secret1", "secret1");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		toast("手机号已被使用！");
		assertFalse(register.isFinishing());

		Activity back = tap(login, R.id.go_psd_back);
		// An unregistered number is refused by the server with its own message.
		type(back, R.id.user_mobile, "13711111111");
		back.findViewById(R.id.btn_ok).performClick();
		toast("该手机号未注册");
		assertNull(user());

		signIn("123456");
		Activity reset = tap(home(R.id.tab_user), R.id.psd_reset);
		// A wrong old password is refused and the screen stays open.
		sendPasswordChange(reset, "000000", "654321");
		toast("密码修改失败，请重试！");
		assertFalse(reset.isFinishing());
		// Signing in again with the first password proves the failed change left it unchanged.
		signIn("123456");
		assertEquals(DEMO, user().getDisplayName());
	}
}
