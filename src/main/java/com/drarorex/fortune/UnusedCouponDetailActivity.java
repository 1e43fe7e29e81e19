/*
 * Shows one coupon order's special offer (image, title, prices, note, order number and validity)
 * and lets the user open a check screen, share the page, and browse the shops that accept the
 * offer. onCreate reads the Order from the intent extras and fills the fixed fields through
 * initUI. It then fires a detail request whose listener replaces the special and calls
 * renderShopArea to build the shop list. The share content is built once in onCreate, and each tap
 * on share first captures a screenshot into it. When the check screen returns any result other
 * than RESULT_CANCELED, this activity reports RESULT_OK and closes.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.cloudsdk.social.share.SocialShareConfig;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.models.Special;
import com.drarorex.fortune.requests.SpecailDetailRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;
import com.drarorex.fortune.utils.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class UnusedCouponDetailActivity extends BaseFragmentActivity {

	@InjectView(R.id.find_all)
	private TextView findAllView;
	@InjectView(R.id.btn_back)
	private ImageView mBack;
	@InjectView(R.id.info_share)
	private ImageView mShare;
	@InjectView(R.id.listview)
	private MyListView shopList;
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
	@InjectView(R.id.btn_buy_now)
	private TextView buyNowView;
	@InjectView(R.id.coupon_use_guide)
	private TextView termView;
	@InjectView(R.id.order_number)
	private TextView restView;
	@InjectView(R.id.coupon_use_date)
	private TextView useDate;

	/**
	 * Starts as the order's special and is replaced by the special from the detail response, so
	 * initUI reads the order's copy while renderShopArea reads the server's copy.
	 */
	private Special special;
	private ShopAdapter shopAdapter;
	/**
	 * 请求码：检票页面
	 */
	private static final int CHECK = 1;

	private Order order;
	private IBaiduListener mDefaultListener = new DefaultListener();
	public final static String TAG = "UnusedCouponDetailActivity.TAG";

	/**
	 * Holds only the special's first shop; the adapter switches between this one-item list and the
	 * special's full shop list.
	 */
	private List<Shop> shops;
	private SocialShare share;
	private Bitmap mShareImageBitmap;

	private ShareContent mPageContent;

	private UserService userService;

	private String clientID;

	/**
	 * True while the list shows only the first shop; it flips on each tap of findAllView.
	 */
	private boolean isNearest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userService = UserService.getInstance(this);

		setContentView(R.layout.activity_unused_coupon_detail);

		Bundle data = getIntent().getExtras();

		// The key must match the one the caller used, and the cast expects an Order stored under
		// it; the same key passes the order on to ShopCheckActivity.
		order = (Order) data.get("com.sportsexp.fortune.android.extra.COUPON");
		special = order.getSpecial();

		// Both calls read special, so they must follow the assignment above; initUI also hides
		// findAllView until renderShopArea decides whether to show it.
		initUI();
		attemptLoadShops();

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reporting RESULT_CANCELED keeps a caller waiting on this screen from treating
				// back navigation as a finished check.
				UnusedCouponDetailActivity.this.setResult(RESULT_CANCELED);
				UnusedCouponDetailActivity.this.onBackPressed();
				finish();
			}
		});

		buyNowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UnusedCouponDetailActivity.this,
						ShopCheckActivity.class);
				intent.putExtra("com.sportsexp.fortune.android.extra.COUPON", order);
				// The result comes back to onActivityResult under the CHECK request code.
				startActivityForResult(intent, CHECK);
			}
		});
		// The share text is the special's title followed by a fixed suffix string; it is built
		// once, so later changes to special do not reach it.
		mPageContent = new ShareContent(getResources().getString(
				R.string.share_title), special.getTitle()
				+ getResources().getString(R.string.information_share),
				getResources().getString(R.string.share_url));

		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		share = SocialShare.getInstance(this, clientID);
		mPageContent.setNeedLoacation(true);
		// getLastKnownLocation returns null when the chosen provider has no stored fix, so the
		// shared location can be null.
		mPageContent.setLocation(getLocation());
		SocialShareConfig config = SocialShareConfig.getInstance(this);
		List<MediaType> list = new ArrayList<MediaType>();
		list.add(MediaType.SINAWEIBO);
		list.add(MediaType.QQWEIBO);
		list.add(MediaType.WEIXIN);
		list.add(MediaType.WEIXIN_TIMELINE);
		// Limits the share panel to these four targets.
		config.setSupportedMediaTypes(list);
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The screenshot must be attached before show, so that each share carries the
				// screen as it looks at the moment of the tap.
				screen();
				share.show(UnusedCouponDetailActivity.this.getWindow()
						.getDecorView(), mPageContent,
						SocialShare.UIWidgetStyle.DEFAULT, mDefaultListener);
			}
		});
		MobclickAgent.onEvent(this, "unusedCouponDetail");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled result stops here, so backing out of the check screen leaves this screen
		// open.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
		case CHECK:
			// A finished check closes this screen too, passing RESULT_OK up to whoever started it.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private void attemptLoadShops() {
		Properties params = new Properties();
		// A latitude of exactly 0 counts as no known position; lat and lng are then both left out
		// of the request.
		if (userService.getCurrentLat() != 0) {
			params.put("lat", userService.getCurrentLat());
			params.put("lng", userService.getCurrentLng());
		}
		new SpecailDetailRequest(special.getId().toString(), params,
				detailRequestListener).execute();

	}

	/**
	 * With three shops, the list first shows shop 0; one tap shows all three and switches the
	 * label to the nearest-shop text, and a second tap returns to one shop. With one shop the
	 * toggle stays hidden, and with none no adapter is set.
	 */
	private void renderShopArea() {
		if (special.getShops().size() > 0) {
			shops = new ArrayList<Shop>();
			shops.add(special.getShops().get(0));
			shopAdapter = new ShopAdapter(this, shops);
			shopList.setAdapter(shopAdapter);

			if (special.getShops().size() > 1) {
				findAllView.setVisibility(View.VISIBLE);
				findAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isNearest = !isNearest;
						if (!isNearest) {
							shopAdapter.setShops(special.getShops());
							shopAdapter.notifyDataSetChanged();
							findAllView.setText(getResources().getString(
									R.string.query_nearest_shops));
						} else {
							shopAdapter.setShops(shops);
							shopAdapter.notifyDataSetChanged();
							findAllView.setText(getResources().getString(
									R.string.query_all_shops));
						}
					}
				});
			}

		}
	}

	private RequestListener<SpecailDetailRequest> detailRequestListener = new RequestListener<SpecailDetailRequest>() {
		@Override
		public void onResponse(SpecailDetailRequest request) {
			// The response's special replaces the order's copy before the shop area is built from
			// it.
			special = request.special;
			renderShopArea();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure only a toast appears; the shop list stays empty and findAllView stays
			// hidden.
			Toast.makeText(UnusedCouponDetailActivity.this,
					FortuneUtils.parsingVolleyError(error), Toast.LENGTH_SHORT).show();
		}
	};

	private void initUI() {
		findAllView.setVisibility(View.GONE);
		avatarView.setImageUrl(FortuneApi.getImageRootUrl()
				+ special.getImageOriginal(), ImageCacheManager.getInstance()
				.getImageLoader());
		titleView.setText(special.getTitle());
		contentView.setText(special.getContent());
		priceView.setText(special.getCurrentPrice() + "元/");
		oldPriceView.setText(special.getOriginalPrice() + "元");
		termView.setText(special.getNote());
		// The order number comes from the order rather than the special, since a special can
		// belong to several orders.
		restView.setText("编号：" + order.getOrderNumber());
		useDate.setText("有效期："+special.getStartValidity() + "至"
				+ special.getEndValidity());

	}

	/**
	 * Adapter of shops
	 */
	private class ShopAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Shop> shops;

		public ShopAdapter(Context context, List<Shop> shops) {
			mInflater = LayoutInflater.from(context);
			this.shops = shops;
		}

		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged themselves, as
		 * renderShopArea does.
		 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			// Row views are looked up once per inflated row and cached in the tag; recycled rows
			// reuse that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_shop, null);

				viewTag = new ViewTag();

				viewTag.nearestShopNameView = (TextView) convertView
						.findViewById(R.id.shop_name);
				viewTag.nearestDistanceView = (TextView) convertView
						.findViewById(R.id.shop_distance);
				viewTag.nearestAddressView = (TextView) convertView
						.findViewById(R.id.shop_address);
				viewTag.shopContainerView = convertView
						.findViewById(R.id.shop_box);
				viewTag.callView = (ImageView) convertView
						.findViewById(R.id.btn_call);

				convertView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}

			Shop nearest = shops.get(position);
			viewTag.nearestShopNameView.setText(nearest.getName());
			viewTag.nearestDistanceView.setText(nearest.getDist() + "米");
			viewTag.nearestAddressView.setText(nearest.getAddr());
			// The bound shop is replaced on every bind, so the listeners of a recycled row act on
			// the shop it now shows.
			viewTag.nearest = nearest;
			viewTag.setOnClickListener();

			return convertView;
		}

		public class ViewTag {
			TextView nearestShopNameView;
			TextView nearestDistanceView;
			TextView nearestAddressView;
			View shopContainerView;
			ImageView callView;
			Shop nearest;

			public void setOnClickListener() {
				if (callView != null) {
					callView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + nearest.getTel()));
							startActivity(intent);
						}
					});
				}

				if (shopContainerView != null) {
					shopContainerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// A zero latitude or longitude counts as missing coordinates, so the
							// tap opens no route screen.
							if (nearest.getLat() == 0 || nearest.getLng() == 0)
								return;

							Intent intent = new Intent(
									UnusedCouponDetailActivity.this,
									RoutePlanActivity.class);
							intent.putExtra("com.sportsexp.fortune.android.extra.LAT", nearest.getLat());
							intent.putExtra("com.sportsexp.fortune.android.extra.LNG", nearest.getLng());
							startActivity(intent);
						}
					});
				}
			}
		}
	}

	/**
	 * Picks the best provider for fine accuracy and low power, with no altitude or bearing needed,
	 * and returns its last stored fix without asking for a new one.
	 */
	private Location getLocation() {
		LocationManager locationManager;
		String serviceName = Context.LOCATION_SERVICE;
		// 获取定位服务
		locationManager = (LocationManager) this
				.getSystemService(serviceName);
		// 选择精度
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false); // 无需海拔信息
		criteria.setBearingRequired(false); // 无需方位信息
		criteria.setCostAllowed(true); // 允许产生资费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		// Passing false lets a disabled provider be chosen as well.
		String provider = locationManager.getBestProvider(criteria, false);
		return locationManager.getLastKnownLocation(provider);
	}

	/**
	 * Lays the decor view out at full display size, turns on its drawing cache and copies that
	 * cache into a bitmap. The bitmap is attached to the share content only when the copy is not
	 * null.
	 */
	private void screen() {
		// 获得Window的DecorView
		View decorView = getWindow().getDecorView();

		Display display = getWindowManager().getDefaultDisplay();
		// 设置要显示的大小
		int left = 0;
		int top = 0;
		int right = display.getWidth();
		int bottom = display.getHeight();

		// 调用layout方法布局DecorView
		decorView.layout(left, top, right, bottom);
		decorView.setDrawingCacheEnabled(true);

		mShareImageBitmap = Bitmap.createBitmap(decorView.getDrawingCache());
		if (mShareImageBitmap != null) {
			mPageContent.setImageData(mShareImageBitmap);
		}
	}

	/**
	 * The three onComplete variants all show the same success toast; a cancel is only logged, and
	 * an error also shows the exception message.
	 */
	private class DefaultListener implements IBaiduListener {
		@Override
		public void onComplete(JSONObject data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(UnusedCouponDetailActivity.this,
					getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(UnusedCouponDetailActivity.this,
					getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onError(BaiduException ex) {
			Log.d(TAG, "onError" + ex.toString());

			Toast.makeText(UnusedCouponDetailActivity.this, ex.getMessage(),
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onComplete() {
			Log.d(TAG, "onComplete");
			Toast.makeText(UnusedCouponDetailActivity.this,
					getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
		}
	}

}
