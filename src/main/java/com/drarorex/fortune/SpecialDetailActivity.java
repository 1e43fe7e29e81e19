/*
 * Fills the screen from the special passed in, then loads it again with the user's position to get
 * its shops. Only the first shop is shown, with a toggle to all of them when there are more.
 * Buying reads the stored user. Without one, login opens for a result and buying resumes on
 * RESULT_OK. With one, an order is posted for the chosen day and payment opens for a result; a
 * paid result finishes this screen with RESULT_OK. The spinner, and the buy button while ordering,
 * are switched around each request.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.models.Special;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.OrderCreateRequest;
import com.drarorex.fortune.requests.SpecailDetailRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.DateUtil;
import com.drarorex.fortune.utils.FortuneUtils;
import com.drarorex.fortune.utils.MyListView;
import com.drarorex.fortune.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

/**
 * Detail of one special (star voucher) from the specials list: its data, its shops (nearest
 * first) and the buy button. Buying needs a login; it creates an order for the chosen day and
 * opens the payment screen with it.
 */
public class SpecialDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.btn_back)
    private ImageView mBack;
    @InjectView(R.id.loading)
    private ProgressBar spinner;
    @InjectView(R.id.star_avatar)
    private NetworkImageView avatarView;
    @InjectView(R.id.star_title)
    private TextView titleView;
    @InjectView(R.id.star_content)
    private TextView contentView;
    @InjectView(R.id.star_price)
    private TextView priceView;
    @InjectView(R.id.star_old_price)
    private TextView oldPriceView;
    @InjectView(R.id.star_time)
    private TextView startTimeView;
    @InjectView(R.id.star_rest)
    private TextView restView;
    @InjectView(R.id.coupon_use_guide)
    private TextView termView;
    @InjectView(R.id.coupon_use_date)
    private TextView useDate;
    @InjectView(R.id.listview)
    private MyListView shopList;
    @InjectView(R.id.find_all)
    private TextView findAllView;
    @InjectView(R.id.btn_buy_now)
    private TextView buyNowView;

    /**
     * 请求码：登录页面
     */
    private static final int LOGIN = 1;
    /**
     * 请求码：支付页面
     */
    private static final int PAY = 2;

    private Special special;
    /**
     * The day the order is for, as yyyy-MM-dd, taken from the extras or set to today.
     */
    private String day;
    /**
     * Only changes the start-time label between 明天 and 今天.
     */
    private boolean isTomorrow;
    private UserService userService;
    private List<Shop> shops;
    private ShopAdapter shopAdapter;
    /**
     * True while the list shows just the first shop; find_all flips it.
     */
    private boolean isNearest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        userService = UserService.getInstance(this);

        Bundle data = getIntent().getExtras();
        // The special must be present; initUI, the shop request and the order all read it.
        special = (Special) data.get("com.sportsexp.fortune.android.extra.COUPON");
        day = data.getString("com.sportsexp.fortune.android.extra.COUPON.WANT.DATE");
        isTomorrow = data.getBoolean("com.sportsexp.fortune.android.extra.COUPON.IS.TOMORROW", false);
        // The list sends no day until its day spinner has fired; its first load is for today.
        if (TextUtils.isEmpty(day)) {
            // The pattern gives year, month and day with zero padding, the same form the list
            // sends.
            day = DateUtil.dateFormat(new Date(), "yyyy-MM-dd");
            isTomorrow = false;
        }

        initUI();
        // The header comes from the list copy at once; the shops arrive with the detail answer.
        attemptLoadShops();

        mBack.setOnClickListener(this);
        buyNowView.setOnClickListener(this);
        MobclickAgent.onEvent(this, "specialDetail", special.getTitle());
        addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_buy_now:
                buy();
                break;
            default:
                break;
        }
    }

    private void initUI() {
        // Hidden until an answer brings more than one shop.
        findAllView.setVisibility(View.GONE);
        avatarView.setImageUrl(FortuneApi.getImageRootUrl() + special.getImageOriginal(),
                ImageCacheManager.getInstance().getImageLoader());
        titleView.setText(special.getTitle());
        contentView.setText(special.getContent());
        // For example, a current price of 9.9 reads "￥9.9元/" and an original price of 20 reads
        // "20元".
        priceView.setText("￥" + special.getCurrentPrice() + "元/");
        oldPriceView.setText(special.getOriginalPrice() + "元");
        // For example, a start time of 10:00 for tomorrow reads "明天10:00开始".
        startTimeView.setText((isTomorrow ? "明天" : "今天") + special.getStartTime() + "开始");
        // The available quantity fills the star_rest template, coloured rgb(243, 61, 45).
        Spannable rest = Utils.getFormatCharacters(getString(R.string.star_rest),
                new String[] { String.valueOf(special.getAvailableQuantity()) }, false,
                Color.rgb(243, 61, 45));
        restView.setText(rest);
        termView.setText(special.getNote());
        useDate.setText("有效期：" + special.getStartValidity() + "至" + special.getEndValidity());
    }

    /**
     * Loads the special again for its shops; with a known position the server sorts them by
     * distance, so the first one is the nearest.
     */
    private void attemptLoadShops() {
        Properties params = new Properties();
        // Only latitude is tested: 0 means no stored position, so no coordinates are sent and the
        // server keeps its own order.
        if (userService.getCurrentLat() != 0) {
            params.put("lat", userService.getCurrentLat());
            params.put("lng", userService.getCurrentLng());
        }
        spinner.setVisibility(View.VISIBLE);
        new SpecailDetailRequest(special.getId().toString(), params, detailRequestListener)
                .execute();
    }

    private RequestListener<SpecailDetailRequest> detailRequestListener = new RequestListener<SpecailDetailRequest>() {
        @Override
        public void onResponse(SpecailDetailRequest request) {
            spinner.setVisibility(View.GONE);
            // An answer without a special leaves the shop area empty.
            if (request.special != null) {
                renderShopArea(request.special.getShops());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            spinner.setVisibility(View.GONE);
            Toast.makeText(SpecialDetailActivity.this, FortuneUtils.parsingVolleyError(error),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows the nearest shop; with more than one shop, find_all toggles between it and all shops.
     */
    private void renderShopArea(final List<Shop> allShops) {
        if (allShops == null || allShops.isEmpty()) {
            return;
        }
        // A separate one-item list holds the first shop, so the toggle can switch between it and
        // the full list without rebuilding either.
        shops = new ArrayList<Shop>();
        shops.add(allShops.get(0));
        isNearest = true;
        // The adapter starts on the one-item list each time shops arrive.
        shopAdapter = new ShopAdapter(this, shops);
        shopList.setAdapter(shopAdapter);

        // With a single shop, find_all stays hidden as initUI left it.
        if (allShops.size() > 1) {
            findAllView.setText(getResources().getString(R.string.query_all_shops));
            findAllView.setVisibility(View.VISIBLE);
            findAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With three shops, the first tap shows all three and relabels the button to
                    // nearest; a second tap goes back to one.
                    isNearest = !isNearest;
                    shopAdapter.setShops(isNearest ? shops : allShops);
                    shopAdapter.notifyDataSetChanged();
                    findAllView.setText(getResources().getString(
                            isNearest ? R.string.query_all_shops : R.string.query_nearest_shops));
                }
            });
        }
    }

    // 抢购：未登录先登录，否则下单
    private void buy() {
        User user = userService.currentUser();
        // No stored user: login is opened for a result, and onActivityResult calls buy again on
        // success.
        if (user == null) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivityForResult(login, LOGIN);
            return;
        }

        Properties params = new Properties();
        // The stored user's token authorises the order; the date is the day chosen in the list.
        params.put("token", user.getAuthToken());
        params.put("special_id", special.getId().toString());
        params.put("date", day);

        spinner.setVisibility(View.VISIBLE);
        // The button stays disabled until the order answer or error, so a second tap cannot post a
        // second order meanwhile.
        buyNowView.setEnabled(false);
        // The request's own constructor drops its properties, so they go in as post fields.
        OrderCreateRequest request = new OrderCreateRequest(params, orderCreateListener);
        request.setPostFields(params);
        request.execute();
    }

    private RequestListener<OrderCreateRequest> orderCreateListener = new RequestListener<OrderCreateRequest>() {
        @Override
        public void onResponse(OrderCreateRequest request) {
            spinner.setVisibility(View.GONE);
            buyNowView.setEnabled(true);
            Order order = request.order;
            // An answer without an order only hides the spinner and re-enables the button.
            if (order != null) {
                // No "from" extra: the payment screen reports back here when it is done.
                Intent pay = new Intent(SpecialDetailActivity.this, OrderPayAcitivity.class);
                pay.putExtra("com.sportsexp.fortune.android.extra.COUPON", order);
                startActivityForResult(pay, PAY);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            spinner.setVisibility(View.GONE);
            buyNowView.setEnabled(true);
            Toast.makeText(SpecialDetailActivity.this, FortuneUtils.parsingVolleyError(error),
                    Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or payment leaves this screen as it is, with nothing bought.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case LOGIN:
                // Logged in: carry on with the purchase the user asked for.
                buy();
                break;
            case PAY:
                // Paid: back to the specials.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter of shops: tap a shop for the route to it, the phone icon to call it.
     */
    private class ShopAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Replaced by setShops; the caller must call notifyDataSetChanged for the list to redraw.
         */
        private List<Shop> shops;

        public ShopAdapter(Context context, List<Shop> shops) {
            mInflater = LayoutInflater.from(context);
            this.shops = shops;
        }

        public void setShops(List<Shop> shops) {
            this.shops = shops;
        }

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // A row is inflated and given its listeners only once; recycled rows reuse the same
            // ViewTag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_shop, null);
                viewTag = new ViewTag();
                viewTag.shopNameView = (TextView) convertView.findViewById(R.id.shop_name);
                viewTag.distanceView = (TextView) convertView.findViewById(R.id.shop_distance);
                viewTag.addressView = (TextView) convertView.findViewById(R.id.shop_address);
                viewTag.shopContainerView = convertView.findViewById(R.id.shop_box);
                viewTag.callView = (ImageView) convertView.findViewById(R.id.btn_call);
                viewTag.setOnClickListener();
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            Shop shop = shops.get(position);
            viewTag.shopNameView.setText(shop.getName());
            // The distance is shown in metres, e.g. 350 reads "350米".
            viewTag.distanceView.setText(shop.getDist() + "米");
            viewTag.addressView.setText(shop.getAddr());
            // The listeners read the shop from the tag, so a recycled row acts on the shop it shows.
            viewTag.shop = shop;
            return convertView;
        }

        private class ViewTag {
            TextView shopNameView;
            TextView distanceView;
            TextView addressView;
            View shopContainerView;
            ImageView callView;
            Shop shop;

            public void setOnClickListener() {
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the shop's number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + shop.getTel()));
                        startActivity(intent);
                    }
                });
                shopContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 0 stands for a shop without coordinates: there is no route to show.
                        if (shop.getLat() == 0 || shop.getLng() == 0)
                            return;
                        Intent intent = new Intent(SpecialDetailActivity.this,
                                RoutePlanActivity.class);
                        // These keys match RoutePlanActivity's EXTRA_LAT and EXTRA_LNG, which
                        // centre the map on this shop.
                        intent.putExtra("com.sportsexp.fortune.android.extra.LAT", shop.getLat());
                        intent.putExtra("com.sportsexp.fortune.android.extra.LNG", shop.getLng());
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
