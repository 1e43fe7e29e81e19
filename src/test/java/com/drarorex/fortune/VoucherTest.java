package com.drarorex.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.utils.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

/** Star vouchers (tab 2): the list and its filters, the shops map, buying one and paying for it. */
@RunWith(FortuneTestRunner.class)
public class VoucherTest {
	static final String EXTRA_COUPON = "com.sportsexp.fortune.android.extra.COUPON";

	// ---- helpers shared with OrderTest ------------------------------------------------------

	/** The main screen as a returning user starts it (walkthrough done). */
	static MainActivity home() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("isFirstRunning", Context.MODE_PRIVATE)
				.edit().putBoolean("item", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		return main;
	}

	/** Opens the screen the activity started last (plainly or for a result) and lets it load. */
	static <T extends Activity> T follow(Activity from) throws Exception {
		return VoucherTest.<T>start(from).get();
	}

	static <T extends Activity> ActivityController<T> start(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		Screens.settle();
		return next;
	}

	/** Signs in as the given account through LoginActivity's own form. */
	static LoginActivity signIn(LoginActivity login, String mobile, String password) throws Exception {
		((EditText) login.findViewById(R.id.user_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.user_psd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Screens.waitFor(login::isFinishing);
		return login;
	}

	static void signInDemo() throws Exception {
		LoginActivity login = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000000",
				"123456");
		assertEquals("登录成功！", toast());
		// the main screen it opens is the one home() starts
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/** Hands the finished callee's result to the caller, as Android does. */
	static void deliver(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) throws Exception {
		assertTrue(view.performClick());
		Screens.settle();
	}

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
		Screens.settle();
	}

	/** The latest toast since the last look, or null. */
	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	static ListView list(Object screen, int id) {
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
				: ((android.support.v4.app.Fragment) screen).getView();
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The texts of each data row of a pull-to-refresh list (header and footer left out). */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				rows.add(Screens.texts(adapter.getView(i, null, list)));
			}
		}
		return rows;
	}

	/** Row i's view as the list binds it, for clicking its own buttons. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	static void tapRow(ListView list, int i) throws Exception {
		list.performItemClick(row(list, i), i + 1, i + 1);
		Screens.settle();
	}

	/** The pull gesture's end: the list's refresh listener is told which way it was pulled. */
	static void pull(ListView list, boolean up) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field
				.get(ptr);
		if (up) {
			listener.onPullUpToRefresh(ptr);
		} else {
			listener.onPullDownToRefresh(ptr);
		}
		Screens.settle();
	}

	// ---- jobs -------------------------------------------------------------------------------

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			titles.add(row.get(0));
		}
		return titles;
	}

	private static void choose(Activity screen, int spinner, int position) throws Exception {
		((IcsSpinner) screen.findViewById(spinner)).setSelection(position);
		Screens.settle();
		Screens.waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	private static ListView voucherTab(MainActivity main) throws Exception {
		click(main.findViewById(R.id.tab_present));
		ListView list = list(main, R.id.star_list);
		Screens.waitFor(() -> rows(list).size() == 10);
		return list;
	}

	@Test
	public void starVouchers() throws Exception {
		MainActivity main = home();
		ListView list = voucherTab(main);
		assertEquals("[东街百货100元代金券, 东街百货100元代金券，限量抢购，每人每次限购一份。, ￥50.00元/, 100.00元, 剩余8张, 09:00开始]",
				rows(list).get(0).toString());
		NetworkImageView image = (NetworkImageView) row(list, 0).findViewById(R.id.star_avatar);
		assertEquals(System.getProperty("fortune.api").replace("/api/", "/uploads/specials/3/iphone.png"),
				image.getImageURL());
		assertEquals("[全部, 美食, 娱乐, 购物, 丽人][全城, 鼓楼区, 台江区, 仓山区, 晋安区][今天, 明天]",
				choices(main, R.id.category_spinner) + choices(main, R.id.area_spinner) + choices(main, R.id.day_spinner));

		pull(list, true);
		assertEquals(11, rows(list).size());
		assertEquals("夜宵烧烤套餐", titles(list).get(10));

		choose(main, R.id.category_spinner, 2);
		assertEquals("[影城爆米花套餐, 星光影城双人票]", titles(list).toString());
		choose(main, R.id.category_spinner, 0);
		choose(main, R.id.area_spinner, 2);
		assertEquals("[东街百货100元代金券, 万象店50元券, 闽味午市单人套餐]", titles(list).toString());
		choose(main, R.id.area_spinner, 0);
		choose(main, R.id.day_spinner, 1);
		assertEquals("[佛跳墙双人餐, 会员储值卡200元, 影城爆米花套餐, 万象店50元券, 闽味午市单人套餐, 星光影城双人票, 美甲套餐, SPA体验券, 3D电影单人票]",
				titles(list).toString());

		tapRow(list, 8);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(SpecialDetailActivity.class.getName(), detail.getComponent().getClassName());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(DateUtil.dateFormat(tomorrow.getTime(), "yyyy-MM-dd"),
				detail.getStringExtra(EXTRA_COUPON + ".WANT.DATE"));
		assertTrue(detail.getBooleanExtra(EXTRA_COUPON + ".IS.TOMORROW", false));
	}

	private static String choices(Activity screen, int spinner) {
		Adapter adapter = ((IcsSpinner) screen.findViewById(spinner)).getAdapter();
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			choices.add(adapter.getItem(i).toString());
		}
		return choices.toString();
	}

	@Test
	public void voucherShopsOnMap() throws Exception {
		MainActivity main = home();
		voucherTab(main);
		click(main.findViewById(R.id.shop_location));
		ShopsLocationMapActivity map = follow(main);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		ItemizedOverlay<?> shops = (ItemizedOverlay<?>) view.getOverlays().get(0);
		// the shops of the ten vouchers on sale today
		assertEquals(16, shops.size());
		assertEquals("东街百货100元代金券\n鼓楼区东街92号", shops.getItem(0).getTitle());
		assertEquals(26088000, view.getMapCenter().getLatitudeE6());
	}

	@Test
	public void buyVoucher() throws Exception {
		MainActivity main = home();
		ListView list = voucherTab(main);
		tapRow(list, 0);
		SpecialDetailActivity detail = follow(main);
		List<String> shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("东街百货100元代金券", "剩余8张",
				"今天09:00开始", "东街百货总店", "查看全部商户")));
		click(detail.findViewById(R.id.find_all));
		assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("东街百货万象店"));

		// signed out: the login screen first, then the order goes ahead
		click(detail.findViewById(R.id.btn_buy_now));
		Intent loginIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		shadowOf(login).setCallingActivity(detail.getComponentName());
		signIn(login, "13800000000", "123456");
		deliver(detail, login);
		Screens.settle();

		Intent payIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		Order order = (Order) payIntent.getSerializableExtra(EXTRA_COUPON);
		assertEquals("东街百货100元代金券", order.getSpecial().getTitle());
		assertNull(payIntent.getStringExtra("from"));
		OrderPayAcitivity pay = Robolectric.buildActivity(OrderPayAcitivity.class, payIntent).setup().get();
		List<String> payShown = Screens.texts(pay.getWindow().getDecorView());
		assertTrue(payShown.toString(), payShown.containsAll(Arrays.asList("东街百货100元代金券",
				order.getOrderNumber(), "50.00")));

		pull(list, false);
		assertEquals("剩余7张", rows(list).get(0).get(4));

		// paid: "返回特惠" goes back to the voucher, which closes
		PayActivity.setNextResult("success");
		payOnce(pay);
		AlertDialog paid = dialog();
		assertEquals("订单支付成功！", message(paid));
		press(paid, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		deliver(detail, pay);
		assertTrue(detail.isFinishing());
	}

	/** Taps "pay", lets UnionPay's screen answer and hands its answer back to the pay screen. */
	static void payOnce(OrderPayAcitivity pay) throws Exception {
		click(pay.findViewById(R.id.pay_now));
		Intent unionPay = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), unionPay.getComponent().getClassName());
		assertFalse(unionPay.getStringExtra("paydata").isEmpty());
		PayActivity answer = Robolectric.buildActivity(PayActivity.class, unionPay).setup().get();
		deliver(pay, answer);
	}

	@Test
	public void soldOutVoucherIsRefused() throws Exception {
		signInDemo();
		MainActivity main = home();
		ListView list = voucherTab(main);
		tapRow(list, titles(list).indexOf("面部护理单次"));
		SpecialDetailActivity detail = follow(main);
		click(detail.findViewById(R.id.btn_buy_now));
		assertEquals("已抢光", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(detail.findViewById(R.id.btn_buy_now).isEnabled());
	}
}
