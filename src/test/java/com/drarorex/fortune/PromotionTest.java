package com.drarorex.fortune;

import static com.drarorex.fortune.Screens.home;
import static com.drarorex.fortune.Screens.list;
import static com.drarorex.fortune.Screens.next;
import static com.drarorex.fortune.Screens.pull;
import static com.drarorex.fortune.Screens.row;
import static com.drarorex.fortune.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;

/** Promotions (tab 0), a subject's promotions and the promotion detail, against the API stand-in. */
@RunWith(FortuneTestRunner.class)
public class PromotionTest {

	@Test
	public void promotions() throws Exception {
		MainActivity main = home(R.id.tab_information);
		ListView list = list(main, R.id.listview);
		// The first page is ten promotions plus the pull list's header and footer, so a count
		// above ten means the page has arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10);
		// the first page: ten promotions, newest first, the plain ones with their click count
		assertEquals(12, list.getAdapter().getCount()); // header and footer of the pull list
		List<String> shown = Screens.texts(list);
		assertEquals("福州美食节开幕", shown.get(0));
		assertTrue(shown.containsAll(java.util.Arrays.asList("全城百家餐厅参与美食节", "88", "专题")));
		NetworkImageView image = (NetworkImageView) row(list, 0).findViewById(R.id.info_image);
		assertTrue(image.getImageURL().endsWith(":" + port() + "/uploads/promotions/1.png"));

		// pull up: page 2 is appended
		pull(list, true);
		// Page 2 holds two promotions, appended after the first page: 12 + 2 = 14.
		waitFor(() -> list.getAdapter().getCount() == 14);
		// Position 12 is among the appended rows; the list scrolls there so that they are laid out
		// and their texts can be read.
		list.setSelection(12);
		Screens.settle();
		assertTrue(Screens.texts(list).contains("明星券使用说明"));

		// a row with a subject opens the subject, which lists that subject's promotions
		list.setSelection(0);
		Screens.settle();
		row(list, 1).findViewById(R.id.info_detail).performClick();
		Activity subject = next(main);
		assertEquals(SubjectActivity.class.getName(), subject.getComponentName().getClassName());
		ListView subjectList = list(subject, R.id.listview);
		filled(subjectList);
		assertEquals("[春季专题：踏青好去处, 精选郊外踏青路线, 2026-12-10, 132, 浏览, 春季专题：换季护肤指南, 换季护肤小贴士, 2026-12-09, 76, 浏览]"
				.replace("2026-12-10", day(-2)).replace("2026-12-09", day(-3)), Screens.texts(subjectList).toString());
		row(subjectList, 1).findViewById(R.id.info_detail).performClick();
		assertEquals("春季专题：换季护肤指南", info(next(subject)).getTitle());
	}

	@Test
	public void promotionDetail() throws Exception {
		MainActivity main = home(R.id.tab_information);
		ListView list = list(main, R.id.listview);
		filled(list);
		row(list, 0).findViewById(R.id.info_detail).performClick();
		Activity detail = next(main);
		// the promotion it is given, then its full content, counted once by the stand-in
		waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		List<String> shown = Screens.texts(detail.findViewById(R.id.info_content).getRootView());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("福州美食节开幕", day(-1),
				"89人浏览", "全城百家餐厅参与美食节", "全城百家餐厅参与美食节。详情请到店咨询。")));
		assertTrue(((NetworkImageView) detail.findViewById(R.id.info_image)).getImageURL().endsWith(
				"/uploads/promotions/1.png"));
		// The list showed 88 clicks and the detail fetch counts one more, so a second client now
		// reads 89.
		assertTrue(api("GET", "promotions/1", null).contains("\"clicks\":89"));
	}

	// ---- helpers (the stand-in ones shared with the discount tests) ----------------------------

	/** Waits for the list's first answer and lets it be shown. */
	private static void filled(ListView list) throws Exception {
		waitFor(() -> list.getAdapter() != null);
		Screens.settle();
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
		// Error answers are read from the error stream, so a body comes back instead of an
		// IOException.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// "\\A" makes the whole stream one token; an empty body has no token and gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	static String day(int offset) {
		// Computed in long, e.g. -2 gives now minus 172800000 ms, and formatted in the default
		// time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis()
				+ offset * 86400000L));
	}

	private static com.drarorex.fortune.models.Information info(Activity detail) {
		return (com.drarorex.fortune.models.Information) detail.getIntent().getSerializableExtra(
				"com.sportsexp.fortune.android.extra.INFORMATION.DEATIL");
	}
}
