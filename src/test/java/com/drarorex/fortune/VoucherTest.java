/*
 * Drives the app's vouchers tab through Robolectric, from the loaded list and its spinners down to
 * paying for one voucher. Each test opens MainActivity on the tab, waits for the first page, then
 * taps, pulls or chooses and checks the texts the screens show. Screens the app starts are not run
 * by Robolectric, so the tests build each one from the intent it was given and hand its result
 * back with deliver. The tests that switch the server down do so through FortuneTestRunner.SERVER
 * and switch it back before they go on.
 */
package com.drarorex.fortune;

import static com.drarorex.fortune.Screens.choices;
import static com.drarorex.fortune.Screens.choose;
import static com.drarorex.fortune.Screens.click;
import static com.drarorex.fortune.Screens.dialog;
import static com.drarorex.fortune.Screens.home;
import static com.drarorex.fortune.Screens.list;
import static com.drarorex.fortune.Screens.loginFor;
import static com.drarorex.fortune.Screens.message;
import static com.drarorex.fortune.Screens.next;
import static com.drarorex.fortune.Screens.press;
import static com.drarorex.fortune.Screens.pull;
import static com.drarorex.fortune.Screens.row;
import static com.drarorex.fortune.Screens.rows;
import static com.drarorex.fortune.Screens.signIn;
import static com.drarorex.fortune.Screens.tap;
import static com.drarorex.fortune.Screens.tapRow;
import static com.drarorex.fortune.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.utils.DateUtil;
import com.unionpay.uppay.PayActivity;

/** Star vouchers (tab 2): the list and its filters, the shops map, buying one and paying for it. */
@RunWith(FortuneTestRunner.class)
public class VoucherTest {
	/**
	 * The detail screen's extras use this key plus a suffix (".WANT.DATE", ".IS.TOMORROW"), while
	 * the pay screen finds its Order under the bare key.
	 */
	static final String EXTRA_COUPON = "com.sportsexp.fortune.android.extra.COUPON";

	// ---- helpers shared with OrderTest ------------------------------------------------------

	/** Hands the finished callee's result to the caller, as Android does. */
	static void deliver(Activity caller, Activity callee) {
		// Delivering from a screen that has not finished would hand over whatever result code it
		// holds, so the test stops here first.
		assertTrue(callee.isFinishing());
		// The callee's own intent is how Robolectric finds the request code the caller used, so
		// the callee must have been built from the intent the caller started.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		// Runs the work that onActivityResult posts, so the caller's follow-up has happened before
		// the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- jobs -------------------------------------------------------------------------------

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The title is each row's first text, as the row shown in starVouchers bears out.
		for (List<String> row : rows(list)) {
			titles.add(row.get(0));
		}
		return titles;
	}

	/** The vouchers tab's list once its first page has come. */
	private static ListView vouchers(MainActivity main) throws Exception {
		ListView list = list(main, R.id.star_list);
		// Ten rows is one full first page; checking before it comes would see an empty or partial
		// list.
		Screens.waitFor(() -> rows(list).size() == 10);
		return list;
	}

	@Test
	public void starVouchers() throws Exception {
		MainActivity main = home(R.id.tab_present);
		ListView list = vouchers(main);
		// Row texts in order: title, content, current price, original price, remaining count and
		// start time.
		assertEquals("[东街百货100元代金券, 东街百货100元代金券，限量抢购，每人每次限购一份。, ￥50.00元/, 100.00元, 剩余8张, 09:00开始]",
				rows(list).get(0).toString());
		NetworkImageView image = (NetworkImageView) row(list, 0).findViewById(R.id.star_avatar);
		// The image URL is the API base with its "/api/" part swapped for the uploads path, so
		// images come from the same host.
		assertEquals(System.getProperty("fortune.api").replace("/api/", "/uploads/specials/3/iphone.png"),
				image.getImageURL());
		assertEquals("[全部, 美食, 娱乐, 购物, 丽人][全城, 鼓楼区, 台江区, 仓山区, 晋安区][今天, 明天]",
				choices(main, R.id.category_spinner).toString() + choices(main, R.id.area_spinner)
						+ choices(main, R.id.day_spinner));

		// a failed page 2 comes with the next pull
		FortuneTestRunner.SERVER.setDown(true);
		pull(list, true);
		FortuneTestRunner.SERVER.setDown(false);
		assertEquals(10, rows(list).size());
		pull(list, true);
		assertEquals(11, rows(list).size());
		assertEquals("夜宵烧烤套餐", titles(list).get(10));

		choose(main, R.id.category_spinner, 2);
		assertEquals("[影城爆米花套餐, 星光影城双人票]", titles(list).toString());
		// Each filter goes back to index 0 before the next is chosen, so every assertion shows one
		// filter alone.
		choose(main, R.id.category_spinner, 0);
		choose(main, R.id.area_spinner, 2);
		assertEquals("[东街百货100元代金券, 万象店50元券, 闽味午市单人套餐]", titles(list).toString());
		choose(main, R.id.area_spinner, 0);
		choose(main, R.id.day_spinner, 1);
		assertEquals("[佛跳墙双人餐, 会员储值卡200元, 影城爆米花套餐, 万象店50元券, 闽味午市单人套餐, 星光影城双人票, 美甲套餐, SPA体验券, 3D电影单人票]",
				titles(list).toString());

		// Index 8 is the last of the nine vouchers for tomorrow. The expected date is computed
		// here with the same calendar step, one day ahead.
		tapRow(list, 8);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(SpecialDetailActivity.class.getName(), detail.getComponent().getClassName());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(DateUtil.dateFormat(tomorrow.getTime(), "yyyy-MM-dd"),
				detail.getStringExtra(EXTRA_COUPON + ".WANT.DATE"));
		assertTrue(detail.getBooleanExtra(EXTRA_COUPON + ".IS.TOMORROW", false));
	}

	@Test
	public void voucherShopsOnMap() throws Exception {
		MainActivity main = home(R.id.tab_present);
		vouchers(main);
		ShopsLocationMapActivity map = tap(main, R.id.shop_location);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		ItemizedOverlay<?> shops = (ItemizedOverlay<?>) view.getOverlays().get(0);
		// the shops of the ten vouchers on sale today
		assertEquals(16, shops.size());
		// A marker's title is the voucher title, a newline, then the shop address.
		assertEquals("东街百货100元代金券\n鼓楼区东街92号", shops.getItem(0).getTitle());
		assertEquals(26088000, view.getMapCenter().getLatitudeE6());

		// no voucher loaded (the server out of service), no position: the map opens without shops
		FortuneTestRunner.SERVER.setDown(true);
		// A fresh MainActivity is opened while the server is down, so its list never loads.
		ShopsLocationMapActivity none = tap(home(R.id.tab_present), R.id.shop_location);
		assertEquals(0, ((ItemizedOverlay<?>) ((MapView) none.findViewById(R.id.bmapsView)).getOverlays().get(0)).size());
	}

	@Test
	public void buyVoucher() throws Exception {
		MainActivity main = home(R.id.tab_present);
		ListView list = vouchers(main);
		tapRow(list, 0);
		SpecialDetailActivity detail = next(main);
		List<String> shown = Screens.texts(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("东街百货100元代金券", "剩余8张",
				"今天09:00开始", "东街百货总店", "查看全部商户")));
		// The second shop's name appears only after the full list is opened.
		click(detail.findViewById(R.id.find_all));
		assertTrue(Screens.texts(detail).contains("东街百货万象店"));

		// signed out: the login screen first, then the order goes ahead
		click(detail.findViewById(R.id.btn_buy_now));
		// loginFor finds the login screen started from the detail screen; once it finishes, its
		// result goes back and settle lets the order request complete.
		LoginActivity login = signIn(loginFor(detail), "123456");
		deliver(detail, login);
		Screens.settle();

		// The pay screen is started for a result, which lets deliver hand the pay result back to
		// the detail screen later.
		Intent payIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		Order order = (Order) payIntent.getSerializableExtra(EXTRA_COUPON);
		assertEquals("东街百货100元代金券", order.getSpecial().getTitle());
		assertNull(payIntent.getStringExtra("from"));
		// Built from the very intent the detail screen started, so its result can be matched to
		// that request.
		OrderPayAcitivity pay = Robolectric.buildActivity(OrderPayAcitivity.class, payIntent).setup().get();
		List<String> payShown = Screens.texts(pay);
		assertTrue(payShown.toString(), payShown.containsAll(Arrays.asList("东街百货100元代金券",
				order.getOrderNumber(), "50.00")));

		pull(list, false);
		// Refreshing after the order shows one fewer left for today, 8 becoming 7.
		assertEquals("剩余7张", rows(list).get(0).get(4));

		// paid: "返回特惠" goes back to the voucher, which closes
		PayActivity.setNextResult("success");
		payOnce(pay);
		AlertDialog paid = dialog();
		assertEquals("订单支付成功！", message(paid));
		// The positive button sets RESULT_OK and finishes the pay screen; delivering that to the
		// detail screen closes it too.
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
		// The pay data must be present for UnionPay's screen to have anything to pay.
		assertFalse(unionPay.getStringExtra("paydata").isEmpty());
		PayActivity answer = Robolectric.buildActivity(PayActivity.class, unionPay).setup().get();
		deliver(pay, answer);
	}

	@Test
	public void soldOutVoucherIsRefused() throws Exception {
		// Signed in beforehand, so tapping buy asks for the order at once with no login screen
		// between.
		signIn("123456");
		MainActivity main = home(R.id.tab_present);
		ListView list = vouchers(main);
		// Found by title, so the test does not depend on where the sold-out voucher sits in the
		// list.
		tapRow(list, titles(list).indexOf("面部护理单次"));
		SpecialDetailActivity detail = next(main);
		click(detail.findViewById(R.id.btn_buy_now));
		assertEquals("已抢光", toast());
		// A refused order starts no screen and leaves the buy button enabled, so the user can try
		// again.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(detail.findViewById(R.id.btn_buy_now).isEnabled());
	}
}
