/*
 * Screen with three order tabs, unused, unpaid and overdue, shown in fragment_content, plus a back
 * button. onCreate wires the buttons to onClick, looks up the current user and opens tab 0.
 * switchTab reuses a fragment found by tag or creates one, skips the swap when that fragment is
 * already resumed, and highlights the matching button through topBtnSelected, which keeps exactly
 * one of the three highlighted.
 */
package com.drarorex.fortune;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.drarorex.fortune.fragment.OverdueOrderFragment;
import com.drarorex.fortune.fragment.UnPayOrderFragment;
import com.drarorex.fortune.fragment.UnusedOrderFragment;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.service.UserService;

import roboguice.inject.InjectView;

/**
 * 我的订单
 *
 */

public class MyOrderAcitivity extends BaseFragmentActivity implements View.OnClickListener {

  @InjectView(R.id.btn_back)
  private ImageView mBack;

  @InjectView(R.id.order_unpay)
  private Button btnUnpay;

  @InjectView(R.id.order_unverify)
  private Button btnUnverify;

  @InjectView(R.id.order_overdue)
  private Button btnOverdue;

  private UserService userService;
  private User user;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_order);
    initEvent();
    addActivity(this);// 添加到Activity栈中 
    // The current user is looked up once, when the screen is created, and kept in user.
    userService = UserService.getInstance(this);
    user = userService.currentUser();
    // Opens on tab 0, the unused-order list tied to the unverify button.
    switchTab(0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      // The button order differs from the tab indices: unpay opens tab 1, unverify opens tab 0 and
      // overdue opens tab 2.
      case R.id.order_unpay:
        switchTab(1);
        break;
      case R.id.order_unverify:
        switchTab(0);
        break;
      case R.id.order_overdue:
        switchTab(2);
        break;
      default:
        break;
    }
  }

  /**
   * 初始化事件
   * @return void
   */
  private void initEvent() {
    mBack.setOnClickListener(this);
    btnOverdue.setOnClickListener(this);
    btnUnpay.setOnClickListener(this);
    btnUnverify.setOnClickListener(this);
  }

  @SuppressLint("NewApi")
  private void switchTab(int tabIndex) {

    Fragment fragment = null;

    String tag = "";
    switch (tabIndex) {
      case 0: {
        // This lookup string, with its capital second U, must match the tag assigned below, or a
        // fresh fragment is created on every switch.
        fragment = getSupportFragmentManager().findFragmentByTag("UnUsedOrderFragment");
        if (null == fragment) {
          fragment = UnusedOrderFragment.newInstance(MyOrderAcitivity.this);
        }
        // The fragment already on screen is not replaced again when its own tab is tapped.
        if (fragment.isResumed()) {
          fragment = null;
        }
        tag = "UnUsedOrderFragment";

        topBtnSelected(btnUnverify);
        break;
      }
      case 1: {
        fragment = getSupportFragmentManager().findFragmentByTag("UnPayOrderFragment");

        if (null == fragment) {
          fragment = UnPayOrderFragment.newInstance(MyOrderAcitivity.this);
        }

        if (fragment.isResumed()) {
          fragment = null;
        }
        tag = "UnPayOrderFragment";
        topBtnSelected(btnUnpay);
        break;
      }

      case 2: {
        fragment = getSupportFragmentManager().findFragmentByTag("OverdueOrderFragment");

        if (null == fragment) {
          fragment = OverdueOrderFragment.newInstance(MyOrderAcitivity.this);
        }

        if (fragment.isResumed()) {
          fragment = null;
        }
        tag = "OverdueOrderFragment";
        topBtnSelected(btnOverdue);
        break;
      }
      default:
        break;
    }
    if (null != fragment) {
      addToContent(fragment, tag);
    }
  }

  /**
   * Replaces the content container with the chosen fragment under its lookup tag and commits the
   * transaction, which then runs asynchronously.
   */
  public void addToContent(Fragment indexFragment, String tag) {

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    transaction.replace(R.id.fragment_content, indexFragment, tag);
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.commit();
  }

  /**
   * 切换界面
   */
  public void switchView(int index) {
    switchTab(index);
  }

  /**
   * Each of the three buttons is compared with the one passed in; only the match becomes selected
   * and red, and the rest turn white.
   */
  public void topBtnSelected(Button btn) {
    btnUnpay.setSelected(btnUnpay == btn);
    btnUnpay.setTextColor(btnUnpay == btn
        ? (this.getResources().getColor(R.color.color_red))
            : (this.getResources().getColor(R.color.color_white)));
    btnUnverify.setSelected(btnUnverify == btn);
    btnUnverify.setTextColor(btnUnverify == btn
        ? (this.getResources().getColor(R.color.color_red))
            : (this.getResources().getColor(R.color.color_white)));
    btnOverdue.setSelected(btnOverdue == btn);
    btnOverdue.setTextColor(btnOverdue == btn
        ? (this.getResources().getColor(R.color.color_red))
            : (this.getResources().getColor(R.color.color_white)));
  }
}
