/*
 * Drives the app's first launch and then its home tabs, checking only what the user sees. The
 * first launch finishes MainActivity at once and opens a four-page walkthrough; clicking its pages
 * on the last one finishes it, writes false under "item" in the "isFirstRunning" preferences and
 * opens MainActivity. A second launch stays on MainActivity and starts nothing. Each tab is then
 * clicked, and the test checks the fragment in the content container, one text loaded for it and
 * that only that tab is selected.
 */
package com.drarorex.fortune;

import static com.drarorex.fortune.Screens.click;
import static com.drarorex.fortune.Screens.launch;
import static com.drarorex.fortune.Screens.next;
import static com.drarorex.fortune.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.drarorex.fortune.fragment.DiscountFragment;
import com.drarorex.fortune.fragment.InformationFragment;
import com.drarorex.fortune.fragment.PresentMainFragment;
import com.drarorex.fortune.fragment.UserMainFragment;

/** The app's start: first-run walkthrough, the home screen's tabs. */
@RunWith(FortuneTestRunner.class)
public class LaunchTest {
	/**
	 * Indexed in the same order as the fragments and data arrays in the test, so one index picks a
	 * tab, its fragment class and a text it must show.
	 */
	static final int[] TABS = { R.id.tab_information, R.id.tab_discount, R.id.tab_present, R.id.tab_user };

	static Fragment shown(MainActivity main) {
		// Whatever fragment currently fills the content container, so a tab click can be checked
		// by its fragment's class.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	@Test
	public void launch_firstRunWalkthroughThenTabs() throws Exception {
		Activity first = launch();
		assertTrue(first instanceof MainActivity);
		assertTrue(first.isFinishing());
		Activity prompt = next(first);
		ViewPager pager = (ViewPager) prompt.findViewById(R.id.view_page);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		// Runs the queued main-thread work so the page change has settled before checking that
		// reaching the last page alone starts no screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(prompt).getNextStartedActivity());
		// The pager holds only some pages as children; clicking each of them makes sure the page
		// that finishes the walkthrough gets a click.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertTrue(prompt.isFinishing());
		// The default of true means a missing key also fails here: the walkthrough must have
		// written false.
		assertFalse(prompt.getSharedPreferences("isFirstRunning", Context.MODE_PRIVATE).getBoolean("item", true));
		MainActivity main = next(prompt);
		assertFalse(main.isFinishing());

		// the next launch goes straight to the tabs
		Activity again = launch();
		assertTrue(again instanceof MainActivity);
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());

		Class<?>[] fragments = { InformationFragment.class, DiscountFragment.class, PresentMainFragment.class,
				UserMainFragment.class };
		String[] data = { "福州美食节开幕", "招牌佛跳墙八折", "佛跳墙双人餐", "您还没有登录，点击这里登录" };
		// Visits tab 0 last, after the other three, so returning to it is checked too.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			click(main.findViewById(TABS[tab]));
			assertTrue(fragments[tab].isInstance(shown(main)));
			assertTrue(texts(main).toString(), texts(main).contains(data[tab]));
			for (int i = 0; i < TABS.length; i++) {
				// Exactly one tab, the one just clicked, may be selected.
				assertEquals(i == tab, main.findViewById(TABS[i]).isSelected());
			}
		}
	}
}
