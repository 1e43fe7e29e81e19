/*
 * Signs in as the demo account and drives its order screens against the test server, whose data
 * FortuneTestRunner resets before each test. Most tests start from orderScreen, which waits until
 * the unused tab shows its single order, and reach deeper screens by tapping rows and buttons or
 * by building an activity from the Intent the last screen started. Results from payment, shop
 * check and game screens go back by hand through VoucherTest.deliver or receiveResult. Server
 * failure is simulated with SERVER.setDown, and orders are removed straight from the server's
 * table through serverOrders to test refreshes.
 */
package com.drarorex.fortune;

import static com.drarorex.fortune.Screens.click;
import static com.drarorex.fortune.Screens.dialog;
import static com.drarorex.fortune.Screens.home;
import static com.drarorex.fortune.Screens.list;
import static com.drarorex.fortune.Screens.message;
import static com.drarorex.fortune.Screens.next;
import static com.drarorex.fortune.Screens.press;
import static com.drarorex.fortune.Screens.row;
import static com.drarorex.fortune.Screens.rows;
import static com.drarorex.fortune.Screens.signIn;
import static com.drarorex.fortune.Screens.start;
import static com.drarorex.fortune.Screens.tap;
import static com.drarorex.fortune.Screens.tapRow;
import static com.drarorex.fortune.Screens.texts;
import static com.drarorex.fortune.Screens.toast;
import static com.drarorex.fortune.Screens.type;
import static com.drarorex.fortune.VoucherTest.EXTRA_COUPON;
import static com.drarorex.fortune.VoucherTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.utils.DateUtil;
import com.unionpay.uppay.PayActivity;

import api.ApiServer;

/**
 * The demo account's orders: my orders and paying, the voucher of an unused order and the shop
 * check, the game, my fortune, and the older coupon and order screens.
 */
@RunWith(FortuneTestRunner.class)
public class OrderTest {

	/** Signs in and opens tab 3. */
	private static MainActivity accountTab() throws Exception {
		// The demo account's password; signIn also checks the sign-in toast.
		signIn("123456");
		return home(R.id.tab_user);
	}

	private static ActivityController<MyOrderAcitivity> orderScreen() throws Exception {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.view_my_order));
		ActivityController<MyOrderAcitivity> orders = start(shadowOf(main).getNextStartedActivity());
		// Blocks until the unused tab's one order is listed, so callers begin with a loaded list
		// rather than racing the request.
		Screens.waitFor(() -> rows(list(orders.get(), R.id.order_list)).size() == 1);
		return orders;
	}

	private static String last(List<String> texts) {
		// The row's final text, which for order rows is the status label.
		return texts.get(texts.size() - 1);
	}

	/**
	 * Builds the validity text the screens show: the start is today shifted by fromDays, the end
	 * is computed by DateUtil.dateAdd from that start string. For validity(-2, 30) the start is
	 * the date two days ago as yyyy-MM-dd, followed by "至" and the date 30 days after it.
	 */
	private static String validity(int fromDays, int days) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, fromDays);
		String start = DateUtil.dateFormat(from.getTime(), "yyyy-MM-dd");
		return start + "至" + DateUtil.dateAdd(start, days);
	}

	@Test
	public void myOrders() throws Exception {
		MyOrderAcitivity orders = orderScreen().get();
		List<String> unused = rows(list(orders, R.id.order_list)).get(0);
		// The first text ends with the order number's last six digits; the price carries a
		// trailing slash as shown on the row.
		assertTrue(unused.toString(), unused.get(0).endsWith("000002") && unused.contains("￥39.00/")
				&& unused.contains("有效期：" + validity(0, 30)));

		click(orders.findViewById(R.id.order_unpay));
		List<List<String>> unpaid = rows(list(orders, R.id.order_list));
		assertEquals(1, unpaid.size());
		assertTrue(unpaid.toString(), unpaid.get(0).get(0).endsWith("000001") && unpaid.get(0).contains("￥88.00/"));

		click(orders.findViewById(R.id.order_overdue));
		List<String> labels = new ArrayList<String>();
		for (List<String> order : rows(list(orders, R.id.order_list))) {
			labels.add(last(order));
		}
		// One order per status in the overdue tab, in the order the list shows them.
		assertEquals("[待支付, 待消费, 待抽奖, 待兑奖, 已取消, 已兑奖, 已过期]", labels.toString());

		// orders gone at the server: pulling the list down empties it
		click(orders.findViewById(R.id.order_unpay));
		// Keys of the orders table are Long ids, so the Long literal is needed for the removal to
		// find the entry.
		serverOrders().remove(1L);
		// false pulls the list down, which reloads the tab from the server.
		Screens.pull(list(orders, R.id.order_list), false);
		assertEquals(0, rows(list(orders, R.id.order_list)).size());
		assertEquals("暂无数据！", toast());
		click(orders.findViewById(R.id.order_overdue));
		serverOrders().clear();
		Screens.pull(list(orders, R.id.order_list), false);
		assertEquals(0, rows(list(orders, R.id.order_list)).size());
		assertEquals("暂无数据！", toast());
	}

	/** The stand-in's orders, for changes made at the server rather than through the app. */
	private static Map<?, ?> serverOrders() throws Exception {
		// Reads ApiServer's private store and calls its table method by reflection, so changes
		// land in the server's data without going through the API. This works because the api
		// package is kept out of the sandbox, letting the test and the runner share the same
		// SERVER.
		Field store = ApiServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Method table = store.getType().getDeclaredMethod("table", String.class);
		table.setAccessible(true);
		return (Map<?, ?>) table.invoke(store.get(FortuneTestRunner.SERVER), "orders");
	}

	/** Opens each tab in turn and closes the screen, every tab's request still on its way. */
	private static void leaveThrough(ActivityController<? extends BaseFragmentActivity> screen, int... tabs) {
		for (int tab : tabs) {
			assertTrue(screen.get().findViewById(tab).performClick());
			// Makes the fragment switch happen now, so each tab sends its request before the
			// screen is destroyed.
			screen.get().getSupportFragmentManager().executePendingTransactions();
		}
		// Destroyed before any of the tabs' requests has answered.
		screen.pause().stop().destroy();
	}

	/** Order lists whose requests fail after the user has left them. */
	@Test
	public void ordersFailAfterLeaving() throws Exception {
		ActivityController<MyOrderAcitivity> orders = orderScreen();
		// From here every request fails, including those sent by the reloads below.
		FortuneTestRunner.SERVER.setDown(true);
		// back on my orders (the unused tab loads again), on through its tabs and out
		orders.pause().resume();
		leaveThrough(orders, R.id.order_unpay, R.id.order_overdue);
		// my fortune, left from its other tab
		leaveThrough(Robolectric.buildActivity(MyFortuneActivity.class).create().start().resume(),
				R.id.fortune_verified);
		// Lets the failed responses arrive; no toast means a screen that has been left reports
		// nothing.
		Screens.settle();
		assertNull(toast());
	}

	@Test
	public void pay() throws Exception {
		MyOrderAcitivity orders = orderScreen().get();
		click(orders.findViewById(R.id.order_unpay));
		tapRow(list(orders, R.id.order_list), 0);
		Intent payIntent = shadowOf(orders).getNextStartedActivity();
		// The pay screen is told it was opened from the order list.
		assertEquals("order", payIntent.getStringExtra("from"));
		OrderPayAcitivity pay = Robolectric.buildActivity(OrderPayAcitivity.class, payIntent).setup().get();
		assertTrue(texts(pay).containsAll(Arrays.asList("佛跳墙双人餐", "88.00/", "168.00", "88.00", "1")));

		// UnionPay answers unpaid
		VoucherTest.payOnce(pay);
		assertEquals("您已取消支付,如要继续，请点击【付款】完成支付！", toast());
		// After the unpaid answer the pay button is usable again and the screen stays open.
		assertTrue(pay.findViewById(R.id.pay_now).isEnabled());
		assertFalse(pay.isFinishing());
		// backing out of UnionPay's screen brings no answer: "pay" can be tapped again
		click(pay.findViewById(R.id.pay_now));
		// Hands back a cancelled result with no data Intent, as when the user backs out of the
		// payment screen.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
				null);
		assertTrue(pay.findViewById(R.id.pay_now).isEnabled());
		// an order given without its special opens with the blanks
		Intent bare = new Intent(orders, OrderPayAcitivity.class).putExtra(EXTRA_COUPON, new Order());
		assertTrue(texts(Robolectric.buildActivity(OrderPayAcitivity.class, bare).setup().get()).contains("无"));

		// failed, retried, paid: "返回特惠" goes home from the orders
		PayActivity.setNextResult("fail");
		VoucherTest.payOnce(pay);
		AlertDialog failed = dialog();
		assertEquals("支付失败，是否重试？", message(failed));
		PayActivity.setNextResult("success");
		// The positive button retries, starting the payment screen for a result again; success was
		// set beforehand so this run pays.
		press(failed, DialogInterface.BUTTON_POSITIVE);
		Intent retry = shadowOf(pay).getNextStartedActivityForResult().intent;
		// Sends the payment screen's result back to the pay screen, which then shows the success
		// dialog.
		deliver(pay, Robolectric.buildActivity(PayActivity.class, retry).setup().get());
		AlertDialog paid = dialog();
		assertEquals("订单支付成功！", message(paid));
		press(paid, DialogInterface.BUTTON_POSITIVE);
		// Confirming success starts MainActivity and finishes the pay screen.
		assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void unusedOrderVoucher() throws Exception {
		// the user stands by 星光影城晋安店
		System.setProperty(LocationClient.LAT_PROPERTY, "26.090");
		System.setProperty(LocationClient.LNG_PROPERTY, "119.340");
		try {
			MyOrderAcitivity orders = orderScreen().get();
			tapRow(list(orders, R.id.order_list), 0);
			UnusedCouponDetailActivity voucher = next(orders);
			List<String> texts = texts(voucher);
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星光影城双人票", "39.00元/", "100.00元",
					"有效期：" + validity(0, 30), "星光影城晋安店", "晋安区福马路168号")));
			// Eight digits followed by the order's 000002 suffix.
			assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("编号：\\d{8}000002")));
			ListView shops = (ListView) voucher.findViewById(R.id.listview);
			// Builds the first row straight from the adapter, so the check does not depend on a
			// layout pass; its first three texts are name, distance and address.
			assertEquals("[星光影城晋安店, 299米, 晋安区福马路168号]", Screens.texts(shops.getAdapter().getView(0, null,
					shops)).subList(0, 3).toString());
			click(voucher.findViewById(R.id.find_all));
			// After find_all the adapter holds both shops.
			assertEquals(2, shops.getAdapter().getCount());

			View nearest = shops.getAdapter().getView(0, null, shops);
			click(nearest.findViewById(R.id.btn_call));
			Intent call = shadowOf(voucher).getNextStartedActivity();
			// Action and number are joined so one assertion shows both on failure.
			assertEquals(Intent.ACTION_DIAL + " tel:059187002002", call.getAction() + " " + call.getData());
			click(nearest.findViewById(R.id.shop_box));
			Intent route = shadowOf(voucher).getNextStartedActivity();
			assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
			// The route screen gets the shop's coordinates, compared with a tolerance of 1e-9.
			assertEquals(26.092, route.getDoubleExtra("com.sportsexp.fortune.android.extra.LAT", 0), 1e-9);
			assertEquals(119.342, route.getDoubleExtra("com.sportsexp.fortune.android.extra.LNG", 0), 1e-9);

			click(voucher.findViewById(R.id.info_share));
			assertEquals("分享成功", toast());
		} finally {
			System.clearProperty(LocationClient.LAT_PROPERTY);
			System.clearProperty(LocationClient.LNG_PROPERTY);
		}
	}

	/** My orders → the unused order's voucher → its shop check. */
	private static ShopCheckActivity shopCheck(ActivityController<MyOrderAcitivity> orders,
			UnusedCouponDetailActivity[] voucher) throws Exception {
		tapRow(list(orders.get(), R.id.order_list), 0);
		voucher[0] = next(orders.get());
		return tap(voucher[0], R.id.btn_buy_now);
	}

	private static void enter(ShopCheckActivity check, String key) throws Exception {
		type(check, R.id.security_code, key);
		click(check.findViewById(R.id.btn_ok));
	}

	@Test
	public void shopCheck() throws Exception {
		ActivityController<MyOrderAcitivity> orders = orderScreen();
		UnusedCouponDetailActivity[] voucher = new UnusedCouponDetailActivity[1];
		ShopCheckActivity check = shopCheck(orders, voucher);

		// An empty key is refused on the screen with a field error and no request, hence no toast.
		enter(check, "");
		assertEquals("此项不能为空", ((EditText) check.findViewById(R.id.security_code)).getError().toString());
		assertNull(toast());
		// A wrong key is answered by the server with a toast and no game offer.
		enter(check, "1234");
		assertEquals("验证码错误", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		FortuneTestRunner.SERVER.setDown(true);
		enter(check, "8888");
		assertEquals("服务器出错,请稍后重试!", toast());
		FortuneTestRunner.SERVER.setDown(false);

		// The key the server accepts; success offers the game in a dialog.
		enter(check, "8888");
		assertEquals("验证成功！", toast());
		AlertDialog offer = dialog();
		assertEquals("验证成功，恭喜您获得抢福星游戏资格，是否立即抢福星？", message(offer));
		// Declining the game still ends the check with RESULT_OK, and delivering that result
		// finishes the voucher screen.
		press(offer, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		deliver(voucher[0], check);
		assertTrue(voucher[0].isFinishing());

		// back on my orders, the used order has left the unused list
		orders.pause().resume();
		Screens.settle();
		assertEquals(0, rows(list(orders.get(), R.id.order_list)).size());
		assertEquals("暂无数据！", toast());
	}

	@Test
	public void game() throws Exception {
		// after the shop check: "现在玩", a win
		ActivityController<MyOrderAcitivity> orders = orderScreen();
		ShopCheckActivity check = shopCheck(orders, new UnusedCouponDetailActivity[1]);
		// a check screen opened and left before is told nothing of the game
		ActivityController<ShopCheckActivity> left = Robolectric.buildActivity(ShopCheckActivity.class,
				check.getIntent()).setup();
		click(left.get().findViewById(R.id.btn_back));
		left.destroy();
		enter(check, "8888");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent play = shadowOf(check).getNextStartedActivityForResult().intent;
		assertTrue(((Order) play.getSerializableExtra("com.sportsexp.fortune.android.extra.LOTTO")).getOrderNumber()
				.endsWith("000002"));
		GameActivity game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
		// With the server down the game's report fails and the lotto failure message shows; the
		// report is then sent again once the server is back.
		FortuneTestRunner.SERVER.setDown(true);
		game.success();
		Screens.settle();
		assertEquals(game.getString(R.string.lotto_failed_message), message(dialog()));
		FortuneTestRunner.SERVER.setDown(false);
		game.success();
		Screens.settle();
		assertEquals("恭喜您获得福星优惠券两张！", message(dialog()));
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());
		// The check screen finishes once the game has been played from it.
		assertTrue(check.isFinishing());

		// later, from tab 3's pending games: the undrawn order, then a timeout
		MainActivity main = home(R.id.tab_user);
		// The pending-games screen lists orders whose draw has not been played.
		CouponRushActivity rush = tap(main, R.id.view_used);
		ListView undrawn = list(rush, R.id.usercoupon_rush);
		List<List<String>> pending = rows(undrawn);
		assertEquals(1, pending.size());
		assertEquals("闽味午市单人套餐", pending.get(0).get(0));
		// The row's status button starts the game for a result.
		click(row(undrawn, 0).findViewById(R.id.pay_status));
		play = shadowOf(rush).getNextStartedActivityForResult().intent;
		game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
		FortuneTestRunner.SERVER.setDown(true);
		// A timeout reports a miss; the server still grants one coupon once it answers.
		game.timeout();
		Screens.settle();
		assertEquals(game.getString(R.string.lotto_failed_message), message(dialog()));
		FortuneTestRunner.SERVER.setDown(false);
		game.timeout();
		Screens.settle();
		assertEquals("很遗憾您未猜中，但送您福星优惠券一张！", message(dialog()));

		// the draw is recorded once: the game's second report shows the server's refusal
		game.failed();
		Screens.settle();
		assertEquals("该订单已抽奖", message(dialog()));

		game.finish();
		// The finished game's result goes back to the pending list, which reloads empty.
		deliver(rush, game);
		Screens.settle();
		assertEquals(0, rows(undrawn).size());
		assertEquals("暂无数据！", toast());

		// my fortune lists both draws with their results
		MyFortuneActivity fortune = tap(main, R.id.view_my_fortune);
		List<List<String>> won = rows(list(fortune, R.id.order_list));
		// The fourth text of each row is the draw's result.
		assertEquals("2 1 2", won.get(0).get(3) + " " + won.get(1).get(3) + " " + won.get(2).get(3));
	}

	@Test
	public void myFortune() throws Exception {
		MyFortuneActivity fortune = tap(accountTab(), R.id.view_my_fortune);
		List<List<String>> uncashed = rows(list(fortune, R.id.order_list));
		assertEquals(1, uncashed.size());
		// A row's texts in full: labels alternate with the order number, the result and a validity
		// that began two days ago.
		assertEquals(Arrays.asList("编号：", uncashed.get(0).get(1), "中奖结果：", "2", "兑奖有效期：", validity(-2, 30)),
				uncashed.get(0));
		assertTrue(uncashed.get(0).get(1).endsWith("000004"));
		// orders gone at the server: pulling the list down empties it
		serverOrders().remove(4L);
		Screens.pull(list(fortune, R.id.order_list), false);
		assertEquals(0, rows(list(fortune, R.id.order_list)).size());
		assertEquals("暂无数据！", toast());

		// The tab of orders whose prize has been cashed.
		click(fortune.findViewById(R.id.fortune_verified));
		List<List<String>> cashed = rows(list(fortune, R.id.order_list));
		assertEquals(1, cashed.size());
		assertTrue(cashed.get(0).get(1).endsWith("000005") && cashed.get(0).get(3).equals("1"));
		serverOrders().remove(5L);
		Screens.pull(list(fortune, R.id.order_list), false);
		assertEquals(0, rows(list(fortune, R.id.order_list)).size());
		assertEquals("暂无数据！", toast());

		// The rules button shows the exchange_note string in a dialog.
		click(fortune.findViewById(R.id.exchange_note));
		AlertDialog rules = dialog();
		assertEquals(fortune.getString(R.string.exchange_note), message(rules));

		// Built directly; its note button opens a description that shows the same rules text.
		CouponRushActivity rush = Robolectric.buildActivity(CouponRushActivity.class).setup().get();
		RewardDescription description = tap(rush, R.id.view_note);
		assertTrue(texts(description).contains(fortune.getString(R.string.exchange_note)));
	}

	@Test
	public void screensNothingStarts() throws Exception {
		MyOrderAcitivity orders = orderScreen().get();
		click(orders.findViewById(R.id.order_overdue));
		// Position 1 of the overdue tab's adapter is the unpaid order, whose title, number and
		// amount the detail must show.
		Order unpaid = (Order) list(orders, R.id.order_list).getAdapter().getItem(1);

		// These screens are built straight from Intents with Robolectric instead of being reached
		// by a tap.
		Intent given = new Intent(orders, OrderDetailAcitivity.class).putExtra(EXTRA_COUPON, unpaid);
		OrderDetailAcitivity detail = Robolectric.buildActivity(OrderDetailAcitivity.class, given).setup().get();
		assertTrue(texts(detail).containsAll(Arrays.asList("佛跳墙双人餐", unpaid.getOrderNumber(), "88.00")));
		Intent bare = new Intent(orders, OrderDetailAcitivity.class).putExtra(EXTRA_COUPON, new Order());
		assertTrue(texts(Robolectric.buildActivity(OrderDetailAcitivity.class, bare).setup().get()).contains("无"));

		UnusedCouponActivity unused = Robolectric.buildActivity(UnusedCouponActivity.class).setup().get();
		// Lets the coupon list's request answer before its rows are read.
		Screens.settle();
		List<List<String>> coupons = rows(list(unused, R.id.usercoupon_used));
		assertEquals(2, coupons.size());
		// The first coupon's texts in full, with a validity that began a day ago and runs 31 days.
		assertEquals(Arrays.asList("福星优惠券", "￥10.00/", "￥20.00", validity(-1, 31)), coupons.get(0));

		UsedCouponActivity used = Robolectric.buildActivity(UsedCouponActivity.class).setup().get();
		Screens.settle();
		List<List<String>> spent = rows(list(used, R.id.usercoupon_used));
		assertEquals(2, spent.size());
		assertEquals("已兑奖", last(spent.get(0)));
		assertTrue(last(spent.get(1)).endsWith("已使用"));

		SaleEvaluationActivity evaluation = Robolectric.buildActivity(SaleEvaluationActivity.class).setup().get();
		// The evaluation screen shows only its back button and title.
		assertEquals("[返回, 商户评价]", texts(evaluation).toString());
	}
}
