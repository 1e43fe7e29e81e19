/*
 * Screen with two tabs, an uncashed list and a cashed list, shown in fragment_content, plus a back
 * button and a dialog with the exchange rules. onCreate points every button at the activity's
 * onClick and then opens tab 0. switchTab reuses a fragment found by its tag or creates a new one.
 * It skips the swap when that fragment is already resumed, and it highlights the matching header
 * button through topBtnSelected.
 */
package com.drarorex.fortune;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.drarorex.fortune.fragment.OrderCashedFragment;
import com.drarorex.fortune.fragment.OrderUncashedFragment;

import roboguice.inject.InjectView;

/**
 * 我的福币
 */

public class MyFortuneActivity extends BaseFragmentActivity implements View.OnClickListener {

  @InjectView(R.id.btn_back)
  private ImageView mBack;
  @InjectView(R.id.fortune_unverified)
  private Button btnUnverified;
  @InjectView(R.id.fortune_verified)
  private Button btnVerified;
  @InjectView(R.id.exchange_note)
  private ImageView mExchangeNote;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_fortune);
    initEvent();
    addActivity(this);// 添加到Activity栈中 
    // Tab 0, the uncashed list, is shown first.
    switchTab(0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      // The verified button opens tab 1 (OrderCashedFragment); the unverified button opens tab 0
      // (OrderUncashedFragment).
      case R.id.fortune_verified:
        switchTab(1);
        break;
      case R.id.fortune_unverified:
        switchTab(0);
        break;
      case R.id.exchange_note:
        // The rules dialog takes its text from R.string.exchange_note, and its only button just
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("兑奖规则");
        builder.setMessage(getResources().getString(R.string.exchange_note));
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.create().show();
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
    btnUnverified.setOnClickListener(this);
    btnVerified.setOnClickListener(this);
    mExchangeNote.setOnClickListener(this);
  }

  @SuppressLint("NewApi")
  private void switchTab(int tabIndex) {

    Fragment fragment = null;

    String tag = "";
    switch (tabIndex) {
      case 0: {
        // The lookup tag must equal the tag later passed to addToContent; otherwise a new fragment
        // is built on every switch.
        fragment = getSupportFragmentManager().findFragmentByTag("OrderUncashedFragment");
        if (null == fragment) {
          fragment = OrderUncashedFragment.newInstance(MyFortuneActivity.this);
        }
        // A resumed fragment is the one already on screen, so tapping the current tab does not
        // replace it, but the header buttons are still restyled.
        if (fragment.isResumed()) {
          fragment = null;
        }
        tag = "OrderUncashedFragment";

        topBtnSelected(btnUnverified);
        break;
      }
      case 1: {
        fragment = getSupportFragmentManager().findFragmentByTag("OrderCashedFragment");

        if (null == fragment) {
          fragment = OrderCashedFragment.newInstance(MyFortuneActivity.this);
        }

        if (fragment.isResumed()) {
          fragment = null;
        }
        tag = "OrderCashedFragment";
        topBtnSelected(btnVerified);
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
   * Replaces whatever is in fragment_content with the given fragment, under the tag that switchTab
   * looks up, using the open transition; commit schedules the change rather than running it at
   * once.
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
    // Public wrapper over the private switchTab, taking the same indices.
    switchTab(index);
  }

  /**
   * Only the button passed in is marked selected and colored red, and the other is set to white;
   * passing a button that is neither leaves both white and unselected.
   */
  public void topBtnSelected(Button btn) {
    btnVerified.setSelected(btnVerified == btn);
    btnVerified.setTextColor(btnVerified == btn
        ? (this.getResources().getColor(R.color.color_red))
            : (this.getResources().getColor(R.color.color_white)));
    btnUnverified.setSelected(btnUnverified == btn);
    btnUnverified.setTextColor(btnUnverified == btn
        ? (this.getResources().getColor(R.color.color_red))
            : (this.getResources().getColor(R.color.color_white)));
  }
}
