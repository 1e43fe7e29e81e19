package com.drarorex.fortune;

import static com.drarorex.fortune.Screens.choices;
import static com.drarorex.fortune.Screens.choose;
import static com.drarorex.fortune.Screens.home;
import static com.drarorex.fortune.Screens.list;
import static com.drarorex.fortune.Screens.loaded;
import static com.drarorex.fortune.Screens.loginFor;
import static com.drarorex.fortune.Screens.next;
import static com.drarorex.fortune.Screens.pull;
import static com.drarorex.fortune.Screens.row;
import static com.drarorex.fortune.Screens.signIn;
import static com.drarorex.fortune.Screens.start;
import static com.drarorex.fortune.Screens.tap;
import static com.drarorex.fortune.Screens.tapRow;
import static com.drarorex.fortune.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.Discount;
import com.drarorex.fortune.models.DiscountComment;

/** Discounts (tab 1) and everything reached from a discount, against the API stand-in. */
@RunWith(FortuneTestRunner.class)
public class DiscountTest {

	/**
	 * System properties belong to the JVM rather than to the test's sandbox. A position set by
	 * locate would otherwise carry into every later test run in the same JVM.
	 */
	@After
	public void noPosition() {
		System.clearProperty(LocationClient.LAT_PROPERTY);
		System.clearProperty(LocationClient.LNG_PROPERTY);
	}

	@Test
	public void discounts() throws Exception {
		// Set before the home screen opens, because the app reads the position from its start on.
		locate("26.101", "119.33");
		MainActivity main = home(R.id.tab_discount);
		ListView list = list(main, R.id.listview);
		int category = R.id.category_spinner;
		int area = R.id.area_spinner;
		int sort = R.id.day_spinner;
		// Waits for page 1 to arrive. The spinner choices and the list below are only checked
		// after that.
		loaded(main);
		assertEquals("[全部, 美食, 娱乐, 购物, 丽人]", choices(main, category).toString());
		assertEquals("[全城, 鼓楼区, 台江区, 仓山区, 晋安区]", choices(main, area).toString());
		assertEquals("[最新发布, 离我最近, 人气最高]", choices(main, sort).toString());
		// Indexes 1 to 3 of the screen's texts are the three spinners' shown choices: category,
		// area, sort. Index 0 is not one of them.
		assertEquals("[全部, 全城, 最新发布]", Screens.texts(main).subList(1, 4).toString());

		// page 1, newest first
		assertEquals(10, titles(list).size());
		// Row texts run merchant, title, age, views. The 120 views here become 121 once
		// discountDetail opens this discount.
		assertEquals("[闽味小馆, 招牌佛跳墙八折, 5分钟前, 120人浏览]", Screens.texts(row(list, 0)).toString());
		// pull up appends page 2
		pull(list, true);
		loaded(main);
		// 10 rows from page 1 plus 4 from page 2 makes 14. A short second page means no further
		// page.
		assertEquals(14, titles(list).size());
		assertEquals("外卖满50免配送费", titles(list).get(13));

		// a category, then a district, then a sort: page 1 with that filter
		choose(main, category, 1);
		// Changing a filter reloads from page 1 instead of filtering the rows already shown.
		assertEquals("[招牌佛跳墙八折, 双人午市套餐68元, 晚市满200减50, 生日宴送长寿面, 外卖满50免配送费]",
				titles(list).toString());
		choose(main, area, 1);
		// The area filter combines with the category chosen before it.
		assertEquals("[招牌佛跳墙八折, 生日宴送长寿面]", titles(list).toString());
		// Resetting the category keeps the area choice, so the sort below applies within area 1
		// only.
		choose(main, category, 0);
		choose(main, sort, 2);
		assertEquals("[周二半价观影, 冬装换季五折起, 招牌佛跳墙八折, 会员卡充值送200, 生日宴送长寿面, 会员日积分双倍]",
				titles(list).toString());
		// nearest first from where the location service puts the user (by a beauty shop in Jin'an)
		choose(main, area, 0);
		// Nearest first depends on the position set by locate at the top of this test.
		choose(main, sort, 1);
		assertEquals("[美甲第二位半价, SPA套餐七折, 3D影片立减10元, 会员卡充值送200]", titles(list).subList(0, 4).toString());

		// nothing found: the "no data" toast
		choose(main, area, 1);
		choose(main, category, 4);
		assertEquals(0, titles(list).size());
		// An empty result clears the list and also raises this toast.
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discountDetail() throws Exception {
		// This position puts the nearest shop 222 m away, as asserted below.
		locate("26.040", "119.317");
		// Row 0 is the discount with id 1, the one the API calls below refer to.
		ActivityController<DiscountDetailActivity> screen = openDiscount(0);
		DiscountDetailActivity detail = screen.get();
		// the click is counted
		assertTrue(PromotionTest.api("GET", "discounts/1", null).contains("\"clicks\":121"));
		List<String> shown = Screens.texts(detail);
		// The validity dates are computed from today, so this check does not depend on the run
		// date.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("招牌佛跳墙八折", "闽味小馆招牌佛跳墙限时八折",
				"特惠有效期：" + PromotionTest.day(-15) + "至" + PromotionTest.day(30))));
		// the nearest shop of three, and the way to all of them
		ListView shops = (ListView) detail.findViewById(R.id.discount_shop_list);
		// Only the nearest of the three shops is listed here. find_all leads to the rest.
		assertEquals(1, shops.getCount());
		assertEquals("[闽味小馆仓山店, 最近, 222米, 仓山区上三路40号, 电话]", Screens.texts(shops).toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.find_all).getVisibility());
		// two of four comments, newest first, and two of the merchant's four other discounts
		assertEquals("用户评论（4）", ((TextView) detail.findViewById(R.id.discount_comment_amout)).getText());
		// Of the four comments, only the two newest appear here.
		assertEquals("[打折很划算。, 第二次来了，依然好吃。]", comments((ListView) detail.findViewById(R.id.discount_comment_list)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.discount_comment_all).getVisibility());
		assertEquals("本商户其它特惠（4）", ((TextView) detail.findViewById(R.id.discount_more_amount)).getText());
		assertEquals("[双人午市套餐68元, 晚市满200减50]", titles((ListView) detail.findViewById(R.id.discount_more_list)).toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.discount_more_all).getVisibility());
		// not a favourite of a signed-out user; the first of several pictures
		assertEquals(R.drawable.icon_favorite, drawable(detail, R.id.discount_favorite));
		assertTrue(((NetworkImageView) detail.findViewById(R.id.discount_image)).getImageURL().endsWith(
				"/uploads/discounts/1/1_large.png"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.discount_pictuers).getVisibility());
		// closed, it no longer takes the detail another screen loads
		screen.pause().stop().destroy();
		openDiscount(1);
		assertEquals("用户评论（4）", ((TextView) detail.findViewById(R.id.discount_comment_amout)).getText());
	}

	@Test
	public void photos() throws Exception {
		// Tapping the main image opens the picture pager, showing three pictures.
		Activity pager = tap(openDiscount(0).get(), R.id.discount_image);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.view_page);
		assertEquals(3, pages.getAdapter().getCount());
		// page reads the label of the page now scrolled into view.
		assertEquals("1/3", page(pages));
		// Jumping without smooth scrolling leaves no animation to wait for. settle runs what is
		// still pending.
		pages.setCurrentItem(2, false);
		Screens.settle();
		assertEquals("3/3", page(pages));
	}

	@Test
	public void favourite() throws Exception {
		ActivityController<DiscountDetailActivity> screen = openDiscount(0);
		DiscountDetailActivity detail = screen.get();
		View heart = detail.findViewById(R.id.discount_favorite);
		// signed out, the heart asks for the login
		heart.performClick();
		// Login is opened for a result. The detail reloads on return, now as the signed-in user.
		signInAgain(screen);
		// signed in, it marks the discount a favourite, and again cancels it
		heart.performClick();
		toast("收藏成功!");
		assertEquals(R.drawable.icon_favorited, drawable(detail, R.id.discount_favorite));
		assertTrue(favourites().contains("招牌佛跳墙八折"));
		heart.performClick();
		toast("取消成功!");
		assertEquals(R.drawable.icon_favorite, drawable(detail, R.id.discount_favorite));
		// Cancelling removes only this discount. The demo user's other favourite remains.
		assertTrue(!favourites().contains("招牌佛跳墙八折") && favourites().contains("双人午市套餐68元"));
	}

	@Test
	public void comment() throws Exception {
		ActivityController<DiscountDetailActivity> screen = openDiscount(0);
		DiscountDetailActivity detail = screen.get();
		View send = detail.findViewById(R.id.btn_ok);
		EditText box = (EditText) ((View) send.getParent()).findViewById(R.id.discount_comment);
		// signed out, sending asks for the login
		box.setText("味道正宗");
		send.performClick();
		signInAgain(screen);
		// an empty text is refused on the screen; blank text is sent and refused by the server
		box.setText("");
		send.performClick();
		assertEquals("此项不能为空", String.valueOf(box.getError()));
		// Blank text passes the screen's check. Only the server refuses it.
		box.setText("  ");
		send.performClick();
		toast("评论内容不能为空");
		// The refused text added nothing: the count is still the seeded 4.
		assertTrue(PromotionTest.api("GET", "discounts/1", null).contains("\"comments_count\":4"));
		// a text is posted, shown first and counted
		box.setText("味道正宗");
		send.performClick();
		toast("谢谢您的评论！");
		// The new comment goes to the top of the short list, which still holds only two.
		assertEquals("[味道正宗, 打折很划算。]", comments((ListView) detail.findViewById(R.id.discount_comment_list)));
		assertEquals("用户评论（5）", ((TextView) detail.findViewById(R.id.discount_comment_amout)).getText());
		// The box is emptied only after a successful post.
		assertEquals("", box.getText().toString());
		assertTrue(PromotionTest.api("GET", "discounts/1", null).contains("\"comments_count\":5"));
	}

	@Test
	public void beforeTheDetailHasCome() throws Exception {
		// Signing in first means the heart and the send button do not ask for the login.
		signIn("123456");
		MainActivity main = home(R.id.tab_discount);
		loaded(main);
		tapRow(list(main, R.id.listview), 0);
		// The server is down only while the detail screen starts, so its detail request fails.
		// Later requests succeed again.
		FortuneTestRunner.SERVER.setDown(true);
		DiscountDetailActivity detail = next(main);
		FortuneTestRunner.SERVER.setDown(false);
		// the heart waits for the detail; a comment is still posted
		detail.findViewById(R.id.discount_favorite).performClick();
		Screens.settle();
		// Without a loaded detail, the heart sends nothing: the discount is not a favourite.
		assertTrue(!favourites().contains("招牌佛跳墙八折"));
		View send = detail.findViewById(R.id.btn_ok);
		((EditText) ((View) send.getParent()).findViewById(R.id.discount_comment)).setText("味道正宗");
		send.performClick();
		toast("谢谢您的评论！");
	}

	@Test
	public void allComments() throws Exception {
		// Nine new comments, with contents "1" to "9", join the seeded 4 to make 13. Posting "9"
		// last makes it the newest.
		for (int i = 1; i <= 9; i++) {
			PromotionTest.api("POST", "discounts/1/comments?content=" + i, "demo-token-13900000000");
		}
		DiscountDetailActivity detail = openDiscount(0).get();
		assertEquals("用户评论（13）", ((TextView) detail.findViewById(R.id.discount_comment_amout)).getText());
		ActivityController<Activity> screen = Screens.tapController(detail, R.id.discount_comment_all);
		Activity all = screen.get();
		ListView list = list(all, R.id.listview);
		loaded(all);
		// Pages hold 10 comments, so 3 remain for a second page.
		assertEquals(10, count(list));
		// The author's number is masked: 13900000000 shows as 139****0000.
		assertEquals("[139****0000, 1分钟前, 9]", Screens.texts(row(list, 0)).toString());
		// a page that failed is asked for again by the next pull
		FortuneTestRunner.SERVER.setDown(true);
		pull(list, true);
		loaded(all);
		FortuneTestRunner.SERVER.setDown(false);
		pull(list, true);
		loaded(all);
		// 10 + 3 = 13, so no page was lost or loaded twice.
		assertEquals(13, count(list));
		// The last rows are the oldest of the seeded comments.
		assertTrue(comments(list).endsWith("第二次来了，依然好吃。, 服务不错，就是要排队。, 佛跳墙很入味，推荐！]"));
		// closed, it no longer takes the comments a new one loads
		screen.pause().stop().destroy();
		tap(detail, R.id.discount_comment_all);
		assertEquals(13 + 2, list.getAdapter().getCount()); // with the pull list's header and footer
	}

	@Test
	public void moreFromMerchant() throws Exception {
		DiscountDetailActivity detail = openDiscount(0).get();
		ActivityController<Activity> screen = Screens.tapController(detail, R.id.discount_more_all);
		Activity more = screen.get();
		ListView list = list(more, R.id.listview);
		loaded(more);
		// The merchant's other four discounts, excluding the one open.
		assertEquals("[双人午市套餐68元, 晚市满200减50, 生日宴送长寿面, 外卖满50免配送费]", titles(list).toString());
		// Row texts run title, then description.
		assertEquals("[生日宴送长寿面, 生日当天用餐赠送长寿面一份]", Screens.texts(row(list, 2)).toString());
		tapRow(list, 2);
		Activity other = next(more);
		loaded(other);
		assertEquals("生日宴送长寿面", ((TextView) other.findViewById(R.id.discount_merchant)).getText());
		// Each discount of this merchant counts the other four and never itself.
		assertEquals("本商户其它特惠（4）", ((TextView) other.findViewById(R.id.discount_more_amount)).getText());
		ListView mores = (ListView) other.findViewById(R.id.discount_more_list);
		// The short list shows only two of the four.
		assertEquals("[招牌佛跳墙八折, 双人午市套餐68元]", titles(mores).toString());
		// and a row of the detail's own short list opens that one
		tapRow(mores, 1);
		Activity third = next(other);
		loaded(third);
		assertEquals("双人午市套餐68元", ((TextView) third.findViewById(R.id.discount_merchant)).getText());
		// closed, the first list no longer takes the list another one loads
		screen.pause().stop().destroy();
		tap(other, R.id.discount_more_all);
		assertEquals("[双人午市套餐68元, 晚市满200减50, 生日宴送长寿面, 外卖满50免配送费]", titles(list).toString());
	}

	@Test
	public void shops() throws Exception {
		locate("26.040", "119.317");
		Activity shops = tap(openDiscount(0).get(), R.id.find_all);
		ListView list = (ListView) shops.findViewById(R.id.listview);
		// The shops are sorted by distance from the position set above: 222, 1702, 5277 m.
		assertEquals("[闽味小馆仓山店, 222米, 仓山区上三路40号, 电话, 闽味小馆达道店, 1702米, 台江区达道路12号, 电话, "
				+ "闽味小馆五四路店, 5277米, 鼓楼区五四路88号, 电话]", Screens.texts(list).toString());
		// the call button dials the shop
		list.getChildAt(1).findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(shops).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:059187001002", dial.getDataString());
		// a shop row shows the shop and the user on the map
		list.getChildAt(1).findViewById(R.id.shop_box).performClick();
		// The route screen receives the shop's coordinates as intent extras.
		Activity route = next(shops);
		assertEquals(26.053, route.getIntent().getDoubleExtra("com.sportsexp.fortune.android.extra.LAT", 0), 0);
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) ((MapView) route.findViewById(R.id.bmapsView)).getOverlays().get(0);
		assertEquals(2, marks.size());
		assertEquals("商户位置", marks.getItem(0).getTitle());
		// Points are held in millionths of a degree: 26.053 × 1,000,000 = 26053000.
		assertEquals(26053000, marks.getItem(0).getPoint().getLatitudeE6());
		assertEquals("我的位置", marks.getItem(1).getTitle());
		// The user's own mark comes from locate: 26.040 → 26040000.
		assertEquals(26040000, marks.getItem(1).getPoint().getLatitudeE6());
	}

	@Test
	public void shopMap() throws Exception {
		Activity shops = tap(openDiscount(0).get(), R.id.find_all);
		Activity map = tap(shops, R.id.discount_position);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) view.getOverlays().get(0);
		// The map shows all three shops as separate marks, in a different order from the distance
		// list.
		assertEquals(3, marks.size());
		assertEquals("闽味小馆五四路店", marks.getItem(0).getTitle());
		assertEquals("闽味小馆仓山店", marks.getItem(2).getTitle());
		// tapping the marker (the map is centred on the first shop) pops its title up
		Field pop = marks.getClass().getDeclaredField("pop");
		pop.setAccessible(true);
		PopupOverlay popup = (PopupOverlay) pop.get(marks);
		assertTrue(!popup.isShowing());
		// The tap lands 10 px above the centre, and the popup check confirms it hit the first
		// shop's marker.
		tapAt(view, view.getWidth() / 2, view.getHeight() / 2 - 10);
		assertTrue(popup.isShowing());
	}

	@Test
	public void share() throws Exception {
		DiscountDetailActivity detail = openDiscount(0).get();
		detail.findViewById(R.id.share).performClick();
		toast("分享成功");
		// Reads the content the share button put into the shared instance.
		ShareContent shared = SocialShare.getInstance(detail, null).getContent();
		assertEquals("福满星城", shared.getTitle());
		assertEquals("招牌佛跳墙八折——更多优惠尽在福满星城，快来看看吧！", shared.getContent());
		assertEquals("http://www.app.example/", shared.getLinkUrl());
		// The shared image has been decoded into a bitmap with a real width.
		assertTrue(shared.getImageData().getWidth() > 0);
	}

	@Test
	public void favouritesList() throws Exception {
		// signIn checks the "登录成功！" toast
		LoginActivity login = signIn("123456");
		// before a list has come (here it failed), edit does nothing; closed, the screen takes no later list
		FortuneTestRunner.SERVER.setDown(true);
		// With the server down, the first favourites request fails, and the screen has no list.
		ActivityController<UserFavoriteActivity> failed = Robolectric.buildActivity(UserFavoriteActivity.class,
				new Intent(login, UserFavoriteActivity.class)).setup();
		loaded(failed.get());
		FortuneTestRunner.SERVER.setDown(false);
		// Edit must be a no-op before any list has arrived.
		failed.get().findViewById(R.id.discount_favorite_modify).performClick();
		failed.pause().stop().destroy();
		Activity favourites = Robolectric.buildActivity(UserFavoriteActivity.class,
				new Intent(login, UserFavoriteActivity.class)).setup().get();
		ListView list = list(favourites, R.id.listview);
		loaded(favourites);
		assertEquals("[双人午市套餐68元, 工作日午市双人套餐只要68元]", Screens.texts(list).toString());
		// The destroyed screen never took the list that the second screen loaded.
		assertEquals(null, list(failed.get(), R.id.listview).getAdapter());
		// a row opens the discount
		row(list, 0).findViewById(R.id.discount_detail_view).performClick();
		Activity detail = next(favourites);
		loaded(detail);
		assertEquals("双人午市套餐68元", ((TextView) detail.findViewById(R.id.discount_merchant)).getText());
		// A favourite opens with the heart already filled.
		assertEquals(R.drawable.icon_favorited, drawable(detail, R.id.discount_favorite));
		// edit mode cancels it
		TextView edit = (TextView) favourites.findViewById(R.id.discount_favorite_modify);
		edit.performClick();
		// Edit mode relabels the button, which then ends edit mode.
		assertEquals("完成", edit.getText());
		// Lets the rows redraw with their cancel buttons before one is tapped.
		Screens.settle();
		row(list, 0).findViewById(R.id.modify).performClick();
		loaded(favourites);
		assertEquals(0, count(list));
		// Cancelling in the list removes the favourite at the server as well.
		assertEquals("[]", favourites());
	}

	// ---- helpers -------------------------------------------------------------------------------

	private static void tapAt(View view, float x, float y) {
		// Down and up at the same point 50 ms apart form a tap, not a long press or a drag.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	private static int count(ListView list) {
		// Header and footer views are counted by getCount but hold no items.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Signs in as the demo user through the LoginActivity the screen opened for a result, and
	 * comes back to the screen, which loads again.
	 */
	private static void signInAgain(ActivityController<? extends Activity> screen) throws Exception {
		// Pausing the screen before the login resumes it afterwards, as returning from another
		// activity would.
		screen.pause();
		LoginActivity login = signIn(loginFor(screen.get()), "123456");
		// RESULT_OK is what sends the screen back to load again as the signed-in user.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		screen.resume();
		// Waits for the reload that resume starts.
		loaded(screen.get());
	}

	/** The signed-in user's favourites as the stand-in keeps them. */
	private static String favourites() throws Exception {
		// Uses the app's current token, so the result reflects whoever is signed in.
		return PromotionTest.api("GET", "discounts/my", FortuneApi.getInstance().getAuthToken());
	}

	private static String page(ViewPager pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			// The current page is the child whose left edge matches the scroll position. Returns
			// null if no child is aligned, for example mid-scroll.
			if (page.getLeft() - pages.getScrollX() == 0) {
				return ((TextView) page.findViewById(R.id.pictrue)).getText().toString();
			}
		}
		return null;
	}

	/** Opens the discount of the given row of tab 1 (newest first). */
	private static ActivityController<DiscountDetailActivity> openDiscount(int row) throws Exception {
		MainActivity main = home(R.id.tab_discount);
		loaded(main);
		tapRow(list(main, R.id.listview), row);
		// Builds the detail screen from the intent the home screen started, so the screen sees the
		// same extras.
		ActivityController<DiscountDetailActivity> detail = start(shadowOf(main).getNextStartedActivity());
		loaded(detail.get());
		return detail;
	}

	private static int drawable(Activity screen, int id) {
		// Compares drawables by the resource id they were inflated from.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String comments(ListView list) {
		List<String> out = new ArrayList<String>();
		// Items are cast to DiscountComment, so this suits only comment lists.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((DiscountComment) list.getItemAtPosition(i)).getContent());
		}
		return out.toString();
	}

	/** Where the location stand-in puts the user from the app's start on (cleared after each test). */
	private static void locate(String lat, String lng) {
		System.setProperty(LocationClient.LAT_PROPERTY, lat);
		System.setProperty(LocationClient.LNG_PROPERTY, lng);
	}

	/** The titles of the discounts a list holds. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// Items are cast to Discount, so this suits only discount lists.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((Discount) list.getItemAtPosition(i)).getTitle());
		}
		return out;
	}
}
