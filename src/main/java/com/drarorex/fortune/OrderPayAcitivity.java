/*
 * Shows an order passed in by the Intent and pays it through the UnionPay plugin. Tapping pay
 * sends a PATCH request with the user's token for the order's payment TN. The response stores the
 * TN in orderTn and runs this Runnable, which posts it to mHandler. handleMessage then starts the
 * plugin, and the plugin's outcome returns through onActivityResult as a pay_result extra. The pay
 * button is disabled in run and enabled again on a request error, on an empty TN, from the install
 * dialog, and whenever onActivityResult runs, so at most one payment is normally in flight.
 */
package com.drarorex.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.Special;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.OrderTNCreateRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.Constants;
import com.drarorex.fortune.utils.DateUtil;
import com.drarorex.fortune.utils.FortuneUtils;
import com.unionpay.UPPayAssistEx;

import java.util.Properties;

import roboguice.inject.InjectView;

public class OrderPayAcitivity extends BaseFragmentActivity implements View.OnClickListener,
        Handler.Callback, Runnable {
    @InjectView(R.id.btn_back)
    private ImageView mBack;

    @InjectView(R.id.star_content)
    private TextView mStarContent;

    @InjectView(R.id.star_price)
    private TextView mStarPrice;

    @InjectView(R.id.star_old_price)
    private TextView mOldPrice;

    @InjectView(R.id.order_number)
    private TextView mOrderNumber;

    @InjectView(R.id.book_number)
    private TextView mBookNumber;

    @InjectView(R.id.book_time)
    private TextView mBookTime;

    @InjectView(R.id.pay_now)
    private Button mPayNow;

    @InjectView(R.id.star_title)
    private TextView mStarTitle;

    @InjectView(R.id.order_price)
    private TextView mOrderPrice;

    @InjectView(R.id.star_avatar)
    private NetworkImageView mAvatar;

    /**
     * Both the service and the user are read once in onCreate, so a user who signs in later is not
     * seen until the activity is recreated.
     */
    private UserService mUserService;
    private Special special = new Special();
    private User user;

    /**
     * Created at the end of onCreate; run uses it, but run is reached only after a network
     * response, so the handler already exists by then.
     */
    public Handler mHandler = null;
    /**
     * Payment TN from the last successful order request; the install dialog reads it to restart
     * the payment after installing the plugin.
     */
    String orderTn = "";
    public static final String TAG = "OrderPayAcitivity.TAG";
    private Order order = null;
    /**
     * Read from the optional "from" extra; a non-empty value changes where both buttons of the
     * success dialog lead.
     */
    private String from = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        addActivity(this);

        mUserService = UserService.getInstance(OrderPayAcitivity.this);
        user = mUserService.currentUser();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null
                && bundle.containsKey("com.sportsexp.fortune.android.extra.COUPON")) {
            // The order is read only when this extra is present; without it order stays null, no
            // click listeners are set and the pay button does nothing.
            order = (Order) bundle.getSerializable("com.sportsexp.fortune.android.extra.COUPON");
            // An order with no special keeps the empty one, whose missing fields initView
            // shows as blanks.
            if (order.getSpecial() != null) {
                special = order.getSpecial();
            }
            initView();
            initEvent();
        }
        if (bundle != null && bundle.containsKey("from")) {
            from = bundle.getString("from");
        }

        // Passing this makes handleMessage receive every message sent through mHandler.
        mHandler = new Handler(this);
    }

    /**
     * Fills the views from special and order, replacing null special fields with defaults. For
     * example, a current price of "99" shows as "99/", while a null price shows "0" with no slash.
     */
    private void initView() {
        mStarContent.setText(special.getContent() == null ? "" : special.getContent());

        mStarPrice
                .setText(special.getCurrentPrice() == null ? "0" : special.getCurrentPrice() + "/");

        mOldPrice.setText(special.getOriginalPrice() == null ? "0" : special.getOriginalPrice());

        mStarTitle.setText(special.getTitle() == null ? "无" : special.getTitle());

        // The image URL is the API image root followed by the special's image path.
        mAvatar.setImageUrl(
                FortuneApi.getImageRootUrl() + special.getImageOriginal(),
                ImageCacheManager.getInstance().getImageLoader());

        mOrderNumber.setText(order.getOrderNumber());
        mOrderPrice.setText(order.getAmount());

        // The booked quantity is always shown as 1.
        mBookNumber.setText("1");
        // The booking time is set only when the order has a non-empty creation time; otherwise the
        // view keeps its layout text.
        if (!TextUtils.isEmpty(order.getCreatedAt())) {
            mBookTime.setText(DateUtil.getDateString(order.getCreatedAt()));
        }
    }

    private void initEvent() {

        mPayNow.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.pay_now:
                getOrderTNPay();
                break;
            default:
                break;
        }
    }

    /**
     * Posts orderTn to mHandler so that handleMessage starts the payment. Disabling the button
     * first blocks a second tap while the plugin is opening.
     */
    @Override
    public void run() {
        mPayNow.setEnabled(false);
        Message msg = mHandler.obtainMessage();
        msg.obj = orderTn;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String tn = "";
        if (msg.obj != null && ((String) msg.obj).length() != 0) {
            tn = (String) msg.obj;
            int ret = UPPayAssistEx.startPay(this, null, null, tn, Constants.mMode);
            // -1: payment plugin missing or outdated
            if (ret == -1) {
                Log.e(TAG, " plugin not found or need upgrade!!!");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("完成预订需要安装银联支付控件，是否安装？");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the install succeeds, the payment is restarted with the stored
                        // orderTn. When it fails, the dialog is only dismissed.
                        Boolean ok = UPPayAssistEx.installUPPayPlugin(OrderPayAcitivity.this);
                        mPayNow.setEnabled(true);
                        if (ok) {
                            UPPayAssistEx.startPay(OrderPayAcitivity.this, null, null, orderTn,
                                    Constants.mMode);
                        } else {

                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPayNow.setEnabled(true);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            mPayNow.setEnabled(true);
        }
        // Returning false lets the Handler continue its own handling. Its default handleMessage
        // does nothing, so the result has no effect here.
        return false;
    }

    /**
     * Kept in a field so that the request lives until its listener is called.
     */
    private OrderTNCreateRequest orderCreateRequest;

    private RequestListener<OrderTNCreateRequest> orderCreateRequesttListener = new RequestListener<OrderTNCreateRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request shows the parsed error as a toast and enables the button again so
            // the user can retry.
            String message = FortuneUtils.parsingVolleyError(error);
            Toast.makeText(OrderPayAcitivity.this, message, Toast.LENGTH_SHORT).show();
            mPayNow.setEnabled(true);
        }

        @Override
        public void onResponse(OrderTNCreateRequest request) {

            Order order = request.order;
            // When the response holds no order, nothing else happens: run is not called and the
            // button state is left as it was.
            if (order != null) {
                orderTn = order.getPayTn();
                // Calling run instead of start runs the Runnable on the thread that delivers the
                // response; no new thread is started.
                new Thread(OrderPayAcitivity.this).run();
            }
        }
    };

    // 请求银联订单TN
    private void getOrderTNPay() {

        if (user != null) {
            Properties params = new Properties();
            params.put("token", user.getAuthToken());
            params.put("_method", "PATCH");
            orderCreateRequest = new OrderTNCreateRequest(order.getServerId(), params,
                    orderCreateRequesttListener);
            orderCreateRequest.setPostFields(params);
            orderCreateRequest.execute();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the plugin's result. The button is enabled before the null check, so even a
        // return with no data allows a new tap.
        super.onActivityResult(requestCode, resultCode, data);
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        mPayNow.setEnabled(true);
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String payResult = "";
        if (data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
            // payResult may be null here if the extra is missing; the null check below covers
            // that. Any value other than success, fail or cancel is ignored.
            payResult = data.getExtras().getString("pay_result", null);
        }

        // Matching ignores case, so "SUCCESS" and "success" are handled the same way.
        if (payResult != null) {
            if (payResult.equalsIgnoreCase("success")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("订单支付成功！");
                // With "from" set, this button opens MainActivity with CLEAR_TOP. Without it, the
                // screen only returns RESULT_OK to its caller.
                builder.setPositiveButton("返回特惠", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(from)) {
                            Intent intent = new Intent(OrderPayAcitivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
                // With "from" set, this button just returns RESULT_OK. Without it,
                // MyOrderAcitivity is opened first and then this screen finishes with RESULT_OK.
                builder.setNegativeButton("查看订单", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(from)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            Intent goMyorder = new Intent(OrderPayAcitivity.this,
                                    MyOrderAcitivity.class);
                            startActivity(goMyorder);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
                // The dialog cannot be cancelled, so the user has to choose one of the two
                // buttons.
                builder.setCancelable(false).create().show();

            } else if (payResult.equalsIgnoreCase("fail")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("支付失败，是否重试？");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry asks for a new TN through the same request path as the pay
                        // button.
                        getOrderTNPay();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED);
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();

            } else if (payResult.equalsIgnoreCase("cancel")) {
                // A cancelled payment only shows a toast; the screen stays open with the button
                // enabled.
                msg = "您已取消支付,如要继续，请点击【付款】完成支付！";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
