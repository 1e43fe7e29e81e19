package com.drarorex.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Promotions (tab 0), a subject's promotions and the promotion detail, against the API stand-in. */
@RunWith(FortuneTestRunner.class)
public class PromotionTest {

	@Test
	public void promotions() throws Exception {
		MainActivity main = openTab(R.id.tab_information);
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 10;
			}
		});
		// the first page: ten promotions, newest first, the plain ones with their click count
		assertEquals(12, list.getAdapter().getCount()); // header and footer of the pull list
		List<String> shown = Screens.texts(list);
		assertEquals("福州美食节开幕", shown.get(0));
		assertTrue(shown.containsAll(java.util.Arrays.asList("全城百家餐厅参与美食节", "88", "专题")));
		NetworkImageView image = (NetworkImageView) row(list, 0).findViewById(R.id.info_image);
		assertTrue(image.getImageURL().endsWith(":" + port() + "/uploads/promotions/1.png"));

		// pull up: page 2 is appended
		pullUp(pull);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 14;
			}
		});
		list.setSelection(12);
		Screens.settle();
		assertTrue(Screens.texts(list).contains("明星券使用说明"));

		// a row with a subject opens the subject, which lists that subject's promotions
		list.setSelection(0);
		Screens.settle();
		row(list, 1).findViewById(R.id.info_detail).performClick();
		Activity subject = next(main);
		assertEquals(SubjectActivity.class.getName(), subject.getComponentName().getClassName());
		final ListView subjectList = ((PullToRefreshListView) subject.findViewById(R.id.listview))
				.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return subjectList.getAdapter() != null;
			}
		});
		Screens.settle();
		assertEquals("[春季专题：踏青好去处, 精选郊外踏青路线, 2026-12-10, 132, 浏览, 春季专题：换季护肤指南, 换季护肤小贴士, 2026-12-09, 76, 浏览]"
				.replace("2026-12-10", day(-2)).replace("2026-12-09", day(-3)), Screens.texts(subjectList).toString());
		row(subjectList, 1).findViewById(R.id.info_detail).performClick();
		assertEquals("春季专题：换季护肤指南", info(next(subject)).getTitle());

		// any other row opens the detail
		row(list, 0).findViewById(R.id.info_detail).performClick();
		Activity detail = next(main);
		assertEquals(InformationDetailActivity.class.getName(), detail.getComponentName().getClassName());
		assertEquals("福州美食节开幕", info(detail).getTitle());
	}

	@Test
	public void promotionDetail() throws Exception {
		MainActivity main = openTab(R.id.tab_information);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		Screens.settle();
		row(list, 0).findViewById(R.id.info_detail).performClick();
		final Activity detail = next(main);
		// the promotion it is given, then its full content, counted once by the stand-in
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		List<String> shown = Screens.texts(detail.findViewById(R.id.info_content).getRootView());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("福州美食节开幕", day(-1),
				"89人浏览", "全城百家餐厅参与美食节", "全城百家餐厅参与美食节。详情请到店咨询。")));
		assertTrue(((NetworkImageView) detail.findViewById(R.id.info_image)).getImageURL().endsWith(
				"/uploads/promotions/1.png"));
		assertTrue(api("GET", "promotions/1", null).contains("\"clicks\":89"));
	}

	// ---- helpers shared with the discount tests ------------------------------------------------

	/** Starts the app from its launcher (walkthrough already seen) and taps the given tab. */
	static MainActivity openTab(int tab) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("isFirstRunning", Context.MODE_PRIVATE).edit().putBoolean("item", false).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		main.findViewById(tab).performClick();
		Screens.settle();
		return main;
	}

	/** Starts the screen that the given screen started last, as Android would. */
	static Activity next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity()).get();
	}

	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		Screens.settle();
		return controller;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		Screens.waitFor(condition);
	}

	/** The row shown at the given data position of a list with a pull-to-refresh header. */
	static View row(ListView list, int position) {
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Drags the list up from its end, as a finger pulling for the next page. */
	static void pullUp(PullToRefreshListView pull) throws Exception {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		Screens.settle();
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		float y = pull.getHeight() * 0.9f;
		touch(pull, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) {
			touch(pull, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20);
		}
		touch(pull, t + 250, MotionEvent.ACTION_UP, x, y - 400);
		Screens.settle();
	}

	private static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time - 250, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static int port() {
		return Integer.parseInt(System.getProperty("fortune.api").replaceAll(".*:(\\d+)/api/", "$1"));
	}

	/** Asks the API stand-in directly, as a second client would. */
	static String api(String method, String path, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fortune.api") + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("X-Token", token);
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	static String day(int offset) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis()
				+ offset * 86400000L));
	}

	private static com.drarorex.fortune.models.Information info(Activity detail) {
		return (com.drarorex.fortune.models.Information) detail.getIntent().getSerializableExtra(
				"com.sportsexp.fortune.android.extra.INFORMATION.DEATIL");
	}
}
