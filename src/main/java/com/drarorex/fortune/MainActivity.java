package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drarorex.fortune.fragment.DiscountFragment;
import com.drarorex.fortune.fragment.InformationFragment;
import com.drarorex.fortune.fragment.PresentMainFragment;
import com.drarorex.fortune.fragment.UserMainFragment;

import java.util.Arrays;

import roboguice.inject.InjectView;

/**
 * 主页: four tabs (资讯, 特惠, 明星券, 我的) sharing one fragment container. Only the fragment of the
 * chosen tab is attached; each fragment marks its own tab from onResume through setSelectedTab.
 * On the first run the walkthrough (PromptActivity) is shown instead, which comes back here.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The order sets tab indexes 0 to 3 for switchTab, showTab and setSelectedTab. indexOf on this
     * array maps a fragment tag back to its tab.
     */
    private static final String[] TAGS = { "InformationFragment", "DiscountFragment",
            "PresentMainFragment", "UserMainFragment" };

    @InjectView(R.id.tab_information)
    private TextView tabInformation;

    @InjectView(R.id.tab_discount)
    private TextView tabDiscount;

    @InjectView(R.id.tab_present)
    private TextView tabPresent;

    @InjectView(R.id.tab_user)
    private TextView tabUser;

    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PromptActivity stores "item" = false in "isFirstRunning" once the walkthrough is done.
        SharedPreferences sp = getSharedPreferences("isFirstRunning", Context.MODE_PRIVATE);
        if (sp.getBoolean("item", true)) {
            // The walkthrough starts a new MainActivity from its last page, so this one closes.
            startActivity(new Intent(this, PromptActivity.class));
            finish();
            // The return stops the rest of onCreate: no layout is set, so the injected tabs would
            // be missing.
            return;
        }

        setContentView(R.layout.activity_main_tabs);
        // The array order must match TAGS; setSelectedTab marks tabs by this position.
        tabs = new TextView[] { tabInformation, tabDiscount, tabPresent, tabUser };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        addActivity(this);// 添加到Activity栈中

        // After a re-creation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            // On a re-creation nothing is replaced here, so the restored fragment stays.
            switchTab(0);
        }
    }

    /**
     * Login and registration come back here through a new intent (singleTask), not a new screen:
     * the tab shown is made anew, so the account tab reads the signed-in user. The screen may have
     * saved its state by then; the tab is made anew from the data anyway.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Before any tab is attached there is nothing to rebuild.
        if (shown != null) {
            // A fragment whose tag is not in TAGS gives -1, which showTab ignores.
            showTab(Arrays.asList(TAGS).indexOf(shown.getTag()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_information:
                switchTab(0);
                break;
            case R.id.tab_discount:
                switchTab(1);
                break;
            case R.id.tab_present:
                switchTab(2);
                break;
            case R.id.tab_user:
                switchTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the fragment of the given tab; a tab whose fragment is already shown is left as it is.
     */
    private void switchTab(int tabIndex) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[tabIndex]);
        // A fragment still found by its tag but no longer added is replaced by a new one.
        if (fragment == null || !fragment.isAdded()) {
            showTab(tabIndex);
        }
    }

    /**
     * Puts a new fragment of the given tab in place of the one shown.
     */
    private void showTab(int tabIndex) {
        Fragment fragment;
        switch (tabIndex) {
            case 0:
                fragment = InformationFragment.newInstance();
                break;
            case 1:
                fragment = DiscountFragment.newInstance();
                break;
            case 2:
                fragment = PresentMainFragment.newInstance();
                break;
            case 3:
                fragment = UserMainFragment.newInstance();
                break;
            default:
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, fragment, TAGS[tabIndex]);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allowing state loss lets onNewIntent swap the fragment after the state was saved. Such a
        // change is not kept if the activity is re-created.
        transaction.commitAllowingStateLoss();
        // The tab is marked here as well as from the fragment's onResume.
        setSelectedTab(tabIndex);
    }

    /**
     * Marks the given tab as the current one. It does not change the fragment shown.
     */
    public void setSelectedTab(int index) {
        // Any index outside 0 to 3, such as -1, leaves every tab unmarked and white.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(
                    i == index ? R.color.color_red : R.color.color_white));
        }
    }

    /**
     * Back on the home screen closes the app's other screens and sends the task to the background.
     */
    @Override
    public void onBackPressed() {
        // There is no super call, so back never just finishes this screen.
        FortuneApplication.instance().exitApplication();
    }
}
