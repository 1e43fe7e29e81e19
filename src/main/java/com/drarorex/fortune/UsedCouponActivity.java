/*
 * Lists the signed-in user's coupons whose status is 1 or 2, one page at a time through
 * pull-to-refresh. onCreate loads page 1. Pulling down resets the page to 1 and replaces the list,
 * while pulling up raises the page and appends the results to the list held in usedCoupons. A
 * single listener handles both kinds of load, hiding the spinner and ending the refresh gesture
 * each time, and on error it lowers the page again. Rows show the coupon number, prices, title,
 * image and a status line.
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
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.models.UserCoupon;
import com.drarorex.fortune.requests.UserCouponUsedRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.DateUtil;
import com.drarorex.fortune.utils.FortuneUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Properties;

public class UsedCouponActivity extends BaseFragmentActivity {
	public final static String TAG = "UsedCouponFragment";

	private PullToRefreshListView mStarPullListView;
	private ImageView mBack;
	private ListView usedList;
	private ProgressBar spinner;

	private UserService userService;
	private User user;
	private List<UserCoupon> usedCoupons;
	private CouponAdapter adapter;
	/**
	 * Sent as a single comma-separated status filter that asks for both status 1 and status 2.
	 */
	private final String USED = "1,2";
	/**
	 * A 1-based page index that both pull directions change; the listener reads it to choose
	 * between appending and replacing.
	 */
	private int page = 1;
	private View mDescription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_used_coupon);
		mStarPullListView = (PullToRefreshListView) findViewById(R.id.usercoupon_used);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UsedCouponActivity.this.onBackPressed();
				finish();
			}
		});
		spinner = (ProgressBar) findViewById(R.id.loading);
		userService = UserService.getInstance(this);
		// attemptLoadCoupons reads this user's token, so a signed-in user is expected here.
		user = userService.currentUser();
		usedList = mStarPullListView.getRefreshableView();
		attemptLoadCoupons();
		mStarPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to 1 before loading makes the listener replace the list instead of
				// appending to it.
				page = 1;
				attemptLoadCoupons();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is raised before the request and rolled back on error, so the next
				// pull-up asks for the failed page again.
				page++;
				attemptLoadCoupons();
			}
		});
		mDescription = findViewById(R.id.view_note);
		mDescription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsedCouponActivity.this,RewardDescription.class);
				startActivity(intent);
			}
		});
		MobclickAgent.onEvent(this, "usedCoupon");
	}

	private void attemptLoadCoupons() { // load user used coupons
		// The spinner shows for every load, including pulls; both listener paths hide it again.
		spinner.setVisibility(View.VISIBLE);
		Properties properties = new Properties();
		properties.put("token", user.getAuthToken());
		properties.put("status", USED);
		properties.put("page", page);
		new UserCouponUsedRequest(properties, couponRequestListener)
				.execute();

	}

	private RequestListener<UserCouponUsedRequest> couponRequestListener = new RequestListener<UserCouponUsedRequest>() {
		@Override
		public void onResponse(UserCouponUsedRequest request) {
			spinner.setVisibility(View.GONE);

			mStarPullListView.onRefreshComplete();

			// The first response builds the adapter on the same list object that usedCoupons
			// keeps, so later appends to usedCoupons also grow the adapter's list.
			if (adapter == null) {
				adapter = new CouponAdapter(request.userCoupons,
						UsedCouponActivity.this);
				usedCoupons = request.userCoupons;
				usedList.setAdapter(adapter);
			} else {
				// If page 1 gave 10 coupons and page 2 returns 10 more, they are appended for 20
				// rows; a page-1 response replaces the whole list instead.
				if (page > 1) {
					usedCoupons.addAll(request.userCoupons);
					adapter.setCoupons(usedCoupons);
				} else {
					adapter.setCoupons(request.userCoupons);
					usedCoupons = request.userCoupons;
				}
				adapter.notifyDataSetChanged();
			}
			// After appending, an empty later page shows no toast because usedCoupons still holds
			// the earlier rows.
			if (usedCoupons == null || usedCoupons.size() == 0)
				Toast.makeText(UsedCouponActivity.this, "暂无数据！",
						Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			spinner.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
			Toast.makeText(UsedCouponActivity.this, FortuneUtils.parsingVolleyError(error),
					Toast.LENGTH_SHORT).show();
			// Only pages above 1 are rolled back, so the page never drops below 1.
			if (page > 1) {
				page--;
			}
		}
	};

	/**
	 * Adapter of lists
	 */
	private class CouponAdapter extends BaseAdapter {
		private List<UserCoupon> usedCoupons;

		private Context context;

		/**
		 * Swaps the list without notifying; the caller calls notifyDataSetChanged afterward.
		 */
		public void setCoupons(List<UserCoupon> usedCoupons) {
			this.usedCoupons = usedCoupons;
		}

		public CouponAdapter(List<UserCoupon> usedCoupons, Context context) {
			this.usedCoupons = usedCoupons;
			this.context = context;

		}

		@Override
		public int getCount() {
			return usedCoupons.size();
		}

		@Override
		public Object getItem(int position) {
			return usedCoupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag tag;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_fortune_used, null);
				tag = new ViewTag();
				tag.number = (TextView) convertView
						.findViewById(R.id.commodity_number);
				tag.title = (TextView) convertView
						.findViewById(R.id.commodity_titel);
				tag.image = (NetworkImageView) convertView
						.findViewById(R.id.commodity_pic);
				tag.discount = (TextView) convertView
						.findViewById(R.id.commodity_discount);
				tag.oldPrice = (TextView) convertView
						.findViewById(R.id.commodity_abstract);
				tag.commodityInfo = (TextView) convertView
						.findViewById(R.id.commodity_use_info);
				tag.iconDetail = (ImageView) convertView
						.findViewById(R.id.icon_detail);
				convertView.setTag(tag);
			} else {
				tag = (ViewTag) convertView.getTag();
			}

			// The tag keeps the same coupon that the row displays.
			UserCoupon userCoupon = usedCoupons.get(position);
			tag.userCoupon = usedCoupons.get(position);
			tag.number.setText("编号：" + userCoupon.getNo());
			tag.discount.setText("￥" + userCoupon.getCoupon().getCurrentPrice()
					+ "/");
			tag.oldPrice.setText("￥" + userCoupon.getCoupon().getOriginalPrice());
			tag.title.setText(userCoupon.getCoupon().getTitle());
			// Status 1 shows the use date only when usedAt is set, otherwise the layout's icon and
			// no text. Other statuses keep whatever icon and text a recycled view last showed.
			if (userCoupon.getStatus().equals(1)) {
				if (userCoupon.getUsedAt() != null) {
					tag.iconDetail.setImageResource(R.drawable.icon_time);
					// The used date is parsed and formatted with the same pattern before the
					// suffix that marks it as used.
					tag.commodityInfo
							.setText(DateUtil.format(DateUtil.parseToDate(
									userCoupon.getUsedAt(), "yyyy-MM-dd"),
									"yyyy-MM-dd") + "已使用");
				} else {
					tag.iconDetail.setImageResource(R.drawable.icon_detail);
					tag.commodityInfo.setText("");
				}
			} else if (userCoupon.getStatus().equals(2)) {
				tag.iconDetail.setImageResource(R.drawable.icon_smile);
				tag.commodityInfo.setText("已兑奖");
			}

			// The image URL is set on every bind, so a recycled row switches to the current
			// coupon's picture.
			tag.image.setImageUrl(FortuneApi.getImageRootUrl()
					+ userCoupon.getCoupon().getImageOriginal(),
					ImageCacheManager.getInstance().getImageLoader());
			return convertView;
		}
	}

	/**
	 * Caches one row's views and its bound coupon; CouponAdapter stores it on each inflated row
	 * and reads it back when the row is recycled.
	 */
	private class ViewTag {
		public TextView number;
		public TextView title;
		private TextView discount;
		private TextView oldPrice;
		private TextView commodityInfo;
		private ImageView iconDetail;
		public NetworkImageView image;
		public UserCoupon userCoupon;
	}
}
