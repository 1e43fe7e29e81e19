package com.drarorex.fortune;

import static com.drarorex.fortune.PromotionTest.next;
import static com.drarorex.fortune.PromotionTest.openTab;
import static com.drarorex.fortune.PromotionTest.pullUp;
import static com.drarorex.fortune.PromotionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.baidu.location.LocationClient;
import com.drarorex.fortune.models.Discount;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Discounts (tab 1) and everything reached from a discount, against the API stand-in. */
@RunWith(FortuneTestRunner.class)
public class DiscountTest {

	@After
	public void noPosition() {
		System.clearProperty(LocationClient.LAT_PROPERTY);
		System.clearProperty(LocationClient.LNG_PROPERTY);
	}

	@Test
	public void discounts() throws Exception {
		locate("26.101", "119.33");
		MainActivity main = openTab(R.id.tab_discount);
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		IcsSpinner category = (IcsSpinner) main.findViewById(R.id.category_spinner);
		IcsSpinner area = (IcsSpinner) main.findViewById(R.id.area_spinner);
		IcsSpinner sort = (IcsSpinner) main.findViewById(R.id.day_spinner);
		loaded(main);
		assertEquals("[全部, 美食, 娱乐, 购物, 丽人]", items(category.getAdapter()).toString());
		assertEquals("[全城, 鼓楼区, 台江区, 仓山区, 晋安区]", items(area.getAdapter()).toString());
		assertEquals("[最新发布, 离我最近, 人气最高]", items(sort.getAdapter()).toString());
		assertEquals("[全部, 全城, 最新发布]", Screens.texts(category.getRootView()).subList(1, 4).toString());

		// page 1, newest first
		assertEquals(10, titles(list).size());
		assertEquals("[闽味小馆, 招牌佛跳墙八折, 5分钟前, 120人浏览]", Screens.texts(PromotionTest.row(list, 0)).toString());
		// pull up appends page 2
		pullUp(pull);
		loaded(main);
		assertEquals(14, titles(list).size());
		assertEquals("外卖满50免配送费", titles(list).get(13));

		// a category, then a district, then a sort: page 1 with that filter
		choose(main, category, 1);
		assertEquals("[招牌佛跳墙八折, 双人午市套餐68元, 晚市满200减50, 生日宴送长寿面, 外卖满50免配送费]",
				titles(list).toString());
		choose(main, area, 1);
		assertEquals("[招牌佛跳墙八折, 生日宴送长寿面]", titles(list).toString());
		choose(main, category, 0);
		choose(main, sort, 2);
		assertEquals("[周二半价观影, 冬装换季五折起, 招牌佛跳墙八折, 会员卡充值送200, 生日宴送长寿面, 会员日积分双倍]",
				titles(list).toString());
		// nearest first from where the location service puts the user (by a beauty shop in Jin'an)
		choose(main, area, 0);
		choose(main, sort, 1);
		assertEquals("[美甲第二位半价, SPA套餐七折, 3D影片立减10元, 会员卡充值送200]", titles(list).subList(0, 4).toString());

		// nothing found: the "no data" toast
		choose(main, area, 1);
		choose(main, category, 4);
		assertEquals(0, titles(list).size());
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** Where the location stand-in puts the user from the app's start on (cleared after each test). */
	private static void locate(String lat, String lng) {
		System.setProperty(LocationClient.LAT_PROPERTY, lat);
		System.setProperty(LocationClient.LNG_PROPERTY, lng);
	}

	/** Waits until the discount list's request has come back. */
	private static void loaded(final Activity main) throws Exception {
		Screens.settle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		Screens.settle();
	}

	/** Picks an entry of a spinner, as its drop-down does. */
	private static void choose(Activity main, IcsSpinner spinner, int position) throws Exception {
		spinner.setSelection(position);
		loaded(main);
	}

	private static List<String> items(Adapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(String.valueOf(adapter.getItem(i)));
		}
		return out;
	}

	/** The titles of the discounts a list holds. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((Discount) list.getItemAtPosition(i)).getTitle());
		}
		return out;
	}
}
