package com.drarorex.fortune;

import static com.drarorex.fortune.LaunchTest.home;
import static com.drarorex.fortune.LaunchTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.utils.DatabaseHelper;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

/** The account tab and the screens it leads to: log in, register, passwords, log out, about. */
@RunWith(FortuneTestRunner.class)
public class AccountTest {
	static final String DEMO = "13800000000";

	/** Signs the demo account in through the app's own login screen. */
	static void signIn(String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(login, password);
		Screens.waitFor(login::isFinishing);
	}

	static void submitLogin(Activity login, String password) {
		type(login, R.id.user_mobile, DEMO);
		type(login, R.id.user_psd, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and opens the screen it starts. */
	static Activity tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return open(shadowOf(activity).getNextStartedActivity());
	}

	static void toast(String text) throws Exception {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static User user() {
		return DatabaseHelper.getHelper().currentUser();
	}

	static Activity loginScreen() throws Exception {
		return tap(home(3), R.id.view_logging_status);
	}

	@Test
	public void accountSummary() throws Exception {
		MainActivity main = home(3);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_logging_status).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_user).getVisibility());
		for (int id : new int[] { R.id.view_my_order, R.id.view_used, R.id.view_my_fortune, R.id.user_logout }) {
			main.findViewById(id).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		signIn("123456");
		MainActivity signedIn = home(3);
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
		Activity login = loginScreen();
		assertTrue(login instanceof LoginActivity);
		submitLogin(login, "123456");
		toast("登录成功！");
		assertTrue(login.isFinishing());
		assertEquals(DEMO, user().getDisplayName());
		assertEquals("demo-token-13800000000", user().getAuthToken());
		assertEquals(user().getAuthToken(), FortuneApi.getInstance().getAuthToken());
		MainActivity main = (MainActivity) open(shadowOf(login).getNextStartedActivity());
		main.findViewById(R.id.tab_user).performClick();
		Screens.settle();
		assertEquals(DEMO, text(main, R.id.user_name));
	}

	@Test
	public void logIn_fromAGateGoesBackToTheCaller() throws Exception {
		MainActivity main = home(1);
		ListView list = (ListView) main.findViewById(R.id.listview).findViewById(android.R.id.list);
		list.performItemClick(null, 1, 0);
		Activity detail = open(shadowOf(main).getNextStartedActivity());
		detail.findViewById(R.id.discount_favorite).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).clearNextStartedActivities();
		ActivityController<LoginActivity> started = Robolectric.buildActivity(LoginActivity.class, intent);
		shadowOf(started.get()).setCallingActivity(detail.getComponentName());
		Activity login = started.setup().get();
		submitLogin(login, "123456");
		Screens.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(DEMO, user().getDisplayName());
	}

	@Test
	public void register() throws Exception {
		Activity register = tap(loginScreen(), R.id.go_register);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.user_mobile, "13700000000");
		type(register, R.id.user_psd, "secret1");
		type(register, R.id.psd_confirm, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		confirm();
		toast("注册成功！");
		assertTrue(register.isFinishing());
		assertEquals("13700000000", user().getDisplayName());
		assertEquals(user().getAuthToken(), FortuneApi.getInstance().getAuthToken());
		MainActivity main = (MainActivity) open(shadowOf(register).getNextStartedActivity());
		main.findViewById(R.id.tab_user).performClick();
		Screens.settle();
		assertEquals("13700000000", text(main, R.id.user_name));
	}

	@Test
	public void recoverPassword() throws Exception {
		Activity back = tap(loginScreen(), R.id.go_psd_back);
		assertTrue(back instanceof PsdBackActivity);
		type(back, R.id.user_mobile, DEMO);
		back.findViewById(R.id.btn_ok).performClick();
		toast(back.getString(R.string.findPsw_alert));
	}

	@Test
	public void changePassword() throws Exception {
		signIn("123456");
		Activity reset = tap(home(3), R.id.psd_reset);
		assertTrue(reset instanceof PsdResetActivity);
		type(reset, R.id.psd_old, "123456");
		type(reset, R.id.psd_new, "654321");
		type(reset, R.id.psd_confirm, "654321");
		reset.findViewById(R.id.btn_ok).performClick();
		toast("密码修改成功！");
		assertTrue(reset.isFinishing());
		// the new password signs in
		signIn("654321");
	}

	@Test
	public void logOut() throws Exception {
		signIn("123456");
		MainActivity main = home(3);
		main.findViewById(R.id.user_logout).performClick();
		confirm();
		assertNull(user());
		// later requests no longer speak for the signed-out user
		assertNull(FortuneApi.getInstance().getAuthToken());
		assertEquals(View.GONE, main.findViewById(R.id.view_user).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_logging_status).getVisibility());
		assertEquals(DEMO, main.getSharedPreferences("USERNAME", Context.MODE_PRIVATE).getString("USERNAME", null));
		// the login screen offers the kept name
		assertEquals(DEMO, text(tap(main, R.id.view_logging_status), R.id.user_mobile));
	}

	@Test
	public void aboutUs() throws Exception {
		Activity about = tap(tap(home(3), R.id.about_us), R.id.about_us);
		assertTrue(about instanceof AboutUsActivityDetail);
		WebView web = (WebView) about.findViewById(R.id.web_view);
		assertEquals("http://www.app.example/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedback() throws Exception {
		Activity feedback = tap(tap(home(3), R.id.about_us), R.id.about_feedback);
		assertTrue(feedback instanceof AboutFeedback);
		type(feedback, R.id.about_feedback_content, "希望多一些影城优惠");
		feedback.findViewById(R.id.btn_ok).performClick();
		toast("反馈成功，谢谢您的参与！");
		assertEquals("", text(feedback, R.id.about_feedback_content));
		List<Reply> replies = new FeedbackAgent(feedback).getDefaultConversation().getReplyList();
		Reply last = replies.get(replies.size() - 1);
		assertEquals("希望多一些影城优惠", last.getContent());
		assertTrue(last.isSent());
	}

	/** Forms refuse empty or malformed fields on the screen and send nothing. */
	@Test
	public void formsRefuseBadInputOnTheScreen() throws Exception {
		Activity login = loginScreen();
		String required = login.getString(R.string.error_field_required);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(required, error(login, R.id.user_mobile));
		assertEquals(required, error(login, R.id.user_psd));

		Activity register = tap(login, R.id.go_register);
		type(register, R.id.user_mobile, "12345678901");
		type(register, R.id.user_psd, "secret1");
		type(register, R.id.psd_confirm, "secret2");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.error_invalid_mobile), error(register, R.id.user_mobile));
		assertEquals(register.getString(R.string.error_invalid_password_confirm), error(register, R.id.psd_confirm));
		assertNull(ShadowAlertDialog.getLatestDialog());

		Activity back = tap(login, R.id.go_psd_back);
		type(back, R.id.user_mobile, "1380000");
		back.findViewById(R.id.btn_ok).performClick();
		assertEquals(back.getString(R.string.error_invalid_mobile), error(back, R.id.user_mobile));

		Activity feedback = tap(tap(home(3), R.id.about_us), R.id.about_feedback);
		feedback.findViewById(R.id.btn_ok).performClick();
		assertEquals(required, error(feedback, R.id.about_feedback_content));
		assertFalse(login.isFinishing());
		assertNull(user());
	}

	/** What the server refuses is told to the user, and nothing changes on the device. */
	@Test
	public void serverRefusalsAreShown() throws Exception {
		Activity login = loginScreen();
		submitLogin(login, "wrong1");
		toast("用户名或密码错误");
		assertFalse(login.isFinishing());

		Activity register = tap(login, R.id.go_register);
		type(register, R.id.user_mobile, DEMO);
		type(register, R.id.user_psd, "secret1");
		type(register, R.id.psd_confirm, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		confirm();
		toast("手机号已被使用！");
		assertFalse(register.isFinishing());

		Activity back = tap(login, R.id.go_psd_back);
		type(back, R.id.user_mobile, "13711111111");
		back.findViewById(R.id.btn_ok).performClick();
		toast("该手机号未注册");
		assertNull(user());

		signIn("123456");
		Activity reset = tap(home(3), R.id.psd_reset);
		type(reset, R.id.psd_old, "000000");
		type(reset, R.id.psd_new, "654321");
		type(reset, R.id.psd_confirm, "654321");
		reset.findViewById(R.id.btn_ok).performClick();
		toast("密码修改失败，请重试！");
		assertFalse(reset.isFinishing());
		signIn("123456");
		assertEquals(DEMO, user().getDisplayName());
	}
}
