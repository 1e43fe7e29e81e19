/*
 * Shows one order passed in the launching intent as a Serializable extra: order number, amount and
 * creation time, together with the special offer's title, content, prices and image. onCreate
 * reads the order and takes its special when there is one. It then fills the views in initView and
 * attaches click handlers in initEvent. Without the extra, neither of those runs. The back button
 * is the only click the handler acts on.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.Special;
import com.drarorex.fortune.utils.DateUtil;

import roboguice.inject.InjectView;

/**
 * 订单详情
 *
 */

public class OrderDetailAcitivity extends BaseFragmentActivity implements View.OnClickListener {

  public static final String TAG = "OrderPayAcitivity.TAG";


  @InjectView(R.id.btn_back)
  private ImageView mBack;

  @InjectView(R.id.order_number)
  private TextView mOrderNumber;

  @InjectView(R.id.order_price)
  private TextView mOrderPrice;

  @InjectView(R.id.book_number)
  private TextView mBookNumber;

  @InjectView(R.id.book_time)
  private TextView mBookTime;

  @InjectView(R.id.pay_now)
  private Button mPayNow;

  @InjectView(R.id.star_title)
  private TextView mStarTitle;

  @InjectView(R.id.star_price)
  private TextView mStarPrice;
  @InjectView(R.id.star_content)
  private TextView mStarContent;
  @InjectView(R.id.star_avatar)
  private NetworkImageView mAvatar;
  @InjectView(R.id.star_old_price)
  private TextView mOldPrice;

  /**
   * Set only from the intent extra; initView reads it, so it has to be assigned before initView
   * runs.
   */
  private Order order = null;

  // An order without a special shows the blanks initView gives for missing fields.
  private Special special = new Special();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_detail);
    addActivity(this);// 添加到Activity栈中 
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Without this extra key, the views keep their layout text and no click listeners are
      // attached.
      if (extras.containsKey("com.sportsexp.fortune.android.extra.COUPON")) {
        order = (Order) extras.getSerializable("com.sportsexp.fortune.android.extra.COUPON");
        if (order.getSpecial() != null) {
          special = order.getSpecial();
        }
        initView();
        initEvent();
      }
    }
  }

  /**
   * 初始化界面控件
   * @return void
   */
  private void initView() {
    mStarContent.setText(special.getContent() == null ? "" : special.getContent());
    // A current price gets a trailing slash, so 25 shows as "25/", while a missing price shows "0"
    // with no slash.
    mStarPrice.setText(special.getCurrentPrice() == null ? "0" : special.getCurrentPrice() + "/");
    mOldPrice.setText(special.getOriginalPrice() == null ? "0" : special.getOriginalPrice());
    // A missing title shows the placeholder "无".
    mStarTitle.setText(special.getTitle() == null ? "无" : special.getTitle());
    // The image URL is the API's image root followed by the special's original image path, loaded
    // through the shared ImageLoader from ImageCacheManager.
    mAvatar.setImageUrl(FortuneApi.getImageRootUrl() + special.getImageOriginal(), ImageCacheManager.getInstance()
        .getImageLoader());
    mOrderNumber.setText(order.getOrderNumber());
    mOrderPrice.setText(order.getAmount());
    // The booked quantity is always shown as 1.
    mBookNumber.setText("1");
    // A null or empty creation time leaves the layout's text in place, and DateUtil is not called.
    if (!TextUtils.isEmpty(order.getCreatedAt())) {
      mBookTime.setText(DateUtil.getDateString(order.getCreatedAt()));
    }
  }

  /**
   * 初始化事件
   * @return void
   */
  private void initEvent() {
    // Both buttons share onClick, which acts only on the back button's id.
    mPayNow.setOnClickListener(this);
    mBack.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      default:
        break;
    }
  }
}
