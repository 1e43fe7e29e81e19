/*
 * Lists the signed-in user's orders for games not yet joined ("undraw" genre) in a pull-to-refresh
 * list, loaded page by page. Pull-down resets page to 1 and pull-up increments it, and both call
 * attemptLoadCoupons. The response listener either replaces orders (page 1) or appends to them,
 * then rebinds the adapter. When a later page brings nothing or fails, page is stepped back so the
 * next pull-up asks for the same page again. Tapping a row's play view launches GameActivity for a
 * result with that order attached, and a non-cancelled return reloads from page 1.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.Special;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.UserOrdersRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 未参加的游戏
 * 
 */
public class CouponRushActivity extends BaseFragmentActivity {
	public static final String TAG = "CouponRushActivity";

	/**
	 * Request code for GameActivity; onActivityResult reloads only for this code.
	 */
	private static final int RUSH = 1;

	private final int USED = 0;

	private ImageView mBack;
	private List<Order> orders;
	private View emptyView;
	/**
	 * Page last requested, counting from 1. It is shared by the pull handlers and the response
	 * listener, and attemptLoadCoupons sends it as the page parameter.
	 */
	private int page = 1;
	private ListView usedList;
	private PullToRefreshListView mStarPullListView;
	private View mDescription;
	private ProgressBar spinner;
	private User user;
	private UserService userService;
	private CouponAdapter adapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_coupon_rush);
		mStarPullListView = (PullToRefreshListView) findViewById(R.id.usercoupon_rush);
		// Inflated without a parent and attached to the list only when a response leaves orders
		// empty.
		emptyView = LayoutInflater.from(this).inflate( R.layout.view_empty,null);
		TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
		tv_empty.setText("尚未获得新的游戏机会");
		spinner = (ProgressBar) findViewById(R.id.loading);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mDescription = findViewById(R.id.view_note);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		userService = UserService.getInstance(this);
		user = userService.currentUser();
		usedList = mStarPullListView.getRefreshableView();
		// Starts as an empty list, which the adapter is built over until a response replaces it.
		orders = new ArrayList<Order>();
		attemptLoadCoupons();
		adapter = new CouponAdapter(orders, this);
		usedList.setAdapter(adapter);

		mStarPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from the first page, so the response replaces the list rather
				// than appending to it.
				page = 1;
				attemptLoadCoupons();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Incremented before the request. The listener undoes the step if the page comes
				// back empty or the request fails.
				page++;
				attemptLoadCoupons();
			}
		});

		mDescription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goDescription = new Intent(CouponRushActivity.this,
						RewardDescription.class);
				startActivity(goDescription);
			}
		});

		MobclickAgent.onEvent(this, "unusedCoupon");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the game without a result keeps the current list.
		if (resultCode == RESULT_CANCELED) {
		return;
		}
		// Only RUSH results trigger a reload, and it starts from page 1 so the whole list is
		// fetched again and replaces the current one.
		switch (requestCode) {
		case RUSH:
			page = 1;	
			attemptLoadCoupons();
			break;
		default:
			break;
		}
	}

	private RequestListener<UserOrdersRequest> userOrdersRequesttListener = new RequestListener<UserOrdersRequest>() {
		@Override
		public void onErrorResponse(VolleyError error) {
			spinner.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
			String message = FortuneUtils.parsingVolleyError(error);
			Toast.makeText(CouponRushActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			// Example: a failed pull-up for page 3 sets page back to 2, while a failure on page 1
			// leaves it at 1.
			if (CouponRushActivity.this.page > 1) {
				CouponRushActivity.this.page--;
			}
		}

		@Override
		public void onResponse(UserOrdersRequest request) {
			spinner.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
			// Accepts the result when it is non-null and either has items or is a first page. An
			// empty first page therefore still replaces the list, so stale orders disappear.
			// Example: page 3 returning 0 orders is rejected and page goes back to 2.
			if (request.orders != null && (request.orders.size() != 0 || CouponRushActivity.this.page == 1)) {
				if (CouponRushActivity.this.page > 1) {
					CouponRushActivity.this.orders.addAll(request.orders);
				} else {
					// Page 1 adopts the response list itself, so later pages append into that same
					// list object.
					CouponRushActivity.this.orders = request.orders;
				}
				// The adapter is rebound to the replaced list and notified, so the list keeps its
				// scroll position.
				CouponRushActivity.this.adapter.setCoupons(CouponRushActivity.this.orders);
				CouponRushActivity.this.adapter.notifyDataSetChanged();
			} else if (CouponRushActivity.this.page > 1) {					
				CouponRushActivity.this.page--;
			}

			// Checked after every response, so an empty first page or an empty list followed by an
			// empty extra page both show the empty view and a toast.
			if (CouponRushActivity.this.orders == null || CouponRushActivity.this.orders.size() == 0) {
				Toast.makeText(CouponRushActivity.this, "暂无数据！", Toast.LENGTH_SHORT)
				.show();
				mStarPullListView.setEmptyView(emptyView);
			}
		}
	};

	private void attemptLoadCoupons() {
		Properties params = new Properties();
		// The token comes from the user read once in onCreate. The genre value selects the orders
		// this screen lists.
		params.put("token", user.getAuthToken());
		params.put("genre", "undraw");
		params.put("page", page);
		spinner.setVisibility(View.VISIBLE);
		new UserOrdersRequest(params, userOrdersRequesttListener)
				.execute();
	}

	/**
	 * Adapter over the activity's current orders; setCoupons swaps the backing list, which the
	 * listener does after each accepted response.
	 */
	private class CouponAdapter extends BaseAdapter {
		private List<Order> orders;
		private Context context;

		public void setCoupons(List<Order> orders) {
			this.orders = orders;
		}

		public CouponAdapter(List<Order> orders, Context mContext) {
			this.orders = orders;
			context = mContext;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			// Rows are recycled. The ViewTag holding a row's views and its click listener is built
			// once per inflated row and reused afterwards.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_fortune_rush, null);
				viewTag = new ViewTag();
				viewTag.number = (TextView) convertView
						.findViewById(R.id.commodity_number);
				viewTag.image = (NetworkImageView) convertView
						.findViewById(R.id.commodity_pic);
				viewTag.title = (TextView) convertView
						.findViewById(R.id.commodity_titel);
				viewTag.discount = (TextView) convertView
						.findViewById(R.id.commodity_discount);
				viewTag.oldPrice = (TextView) convertView
						.findViewById(R.id.commodity_abstract);
				viewTag.rushView = (TextView) convertView
						.findViewById(R.id.pay_status);
				viewTag.initOnclick();
				convertView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}
			Order order = orders.get(position);
			Special coupon = order.getSpecial();
			// Updating coupon on every bind makes the already-attached click listener act on the
			// order this row now shows.
			viewTag.coupon = order;
			viewTag.discount.setText("￥" + coupon.getCurrentPrice() + "/");
			viewTag.oldPrice.setText("￥" + coupon.getOriginalPrice());
			viewTag.number.setText("编号：" + order.getOrderNumber());
			viewTag.title.setText(coupon.getTitle());
			// The image address is the API image root plus the special's original image path,
			// loaded through the shared cached image loader.
			viewTag.image.setImageUrl(
					FortuneApi.getImageRootUrl() + coupon.getImageOriginal(),
					ImageCacheManager.getInstance().getImageLoader());

			return convertView;
		}

	}

	/**
	 * Holds one row's views plus the order that row currently shows.
	 */
	private class ViewTag {
		public NetworkImageView image;
		public TextView title;
		public TextView number;
		private TextView discount;
		private TextView oldPrice;
		private ImageView iconDetail;
		public TextView rushView;
		public Order coupon;

		private void initOnclick() {
			rushView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent rush = new Intent(CouponRushActivity.this,
							GameActivity.class);
					rush.putExtra("com.sportsexp.fortune.android.extra.LOTTO", coupon);
					// Started for a result with RUSH so onActivityResult can reload the list when
					// the game returns.
					startActivityForResult(rush, RUSH);
				}
			});
		}
	}
}
