/*
 * Lists the current user's unused coupons in a pull-to-refresh list, paged by a page counter.
 * onCreate takes the logged-in user from UserService, starts the first load, and wires refresh
 * gestures, row taps, the back button and a note view that opens RewardDescription. Each load
 * sends the user's token, status 0 and the page through UserCouponUnusedRequest. The listener
 * replaces the list on page 1 and appends on later pages. A row tap opens
 * UnusedCouponDetailActivity for a result, and any result other than a cancel closes this screen.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.drarorex.fortune.requests.UserCouponUnusedRequest;
import com.drarorex.fortune.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class UnusedCouponActivity extends BaseFragmentActivity {

	public static final String TAG = "UnusedCouponFragment";
	private User user;
	private UserService userService;
	private PullToRefreshListView mStarPullListView;
    private CouponAdapter adapter;
    private List<UserCoupon> unusedCoupons;
    private ListView unusedList;
    private ProgressBar spinner;
    private ImageView mBack;
    private final int UNUSED = 0;
    private int page = 1;
    private static final int CHECK = 1;
    private View mDescription;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unused_coupon);

        mStarPullListView = (PullToRefreshListView) findViewById(R.id.usercoupon_used);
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
		// attemptLoadCoupons reads the auth token from this user on every call, so a current user
		// is expected to be present here.
		user = userService.currentUser();

		unusedList = mStarPullListView.getRefreshableView();

        attemptLoadCoupons();
        mStarPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down resets to page 1 so the response replaces the list.
                page = 1;
                attemptLoadCoupons();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the next page; the listener's page > 1 branch then appends
                // those results to the existing rows.
                page++;
                attemptLoadCoupons();
            }
        });

        unusedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(UnusedCouponActivity.this,
                        UnusedCouponDetailActivity.class);
                // position includes the pull-to-refresh header row
                intent.putExtra(
                        "com.sportsexp.fortune.android.extra.UNUSED.COUPON",
                        (Serializable) unusedCoupons.get(position - 1));
                // The request code CHECK lets onActivityResult recognise the result coming back
                // from the detail screen.
                startActivityForResult(intent, CHECK);
            }
        });
		
		mDescription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent goDescription = new Intent( UnusedCouponActivity.this, RewardDescription.class );
				startActivity(goDescription);
			}
		});
		MobclickAgent.onEvent(this, "unusedCoupon");

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED for request CHECK, for example RESULT_OK, finishes
		// this list. Backing out of the detail screen normally yields RESULT_CANCELED and keeps
		// the list open.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CHECK:
				finish();
				break;

			default:
				break;
			}

		}
	}
	/**
	 * status carries the UNUSED constant 0 alongside the token and current page; the response is
	 * handled in couponRequestListener.
	 */
	private void attemptLoadCoupons() {
		Properties properties = new Properties();
		properties.put("token", user.getAuthToken());
		properties.put("status", UNUSED);
		properties.put("page", page);
		spinner.setVisibility(View.VISIBLE);
		new UserCouponUnusedRequest(properties, couponRequestListener)
				.execute();

	}
	/**
	 * Both callbacks hide the spinner and stop the refresh animation; on error the displayed list
	 * is left unchanged.
	 */
	private RequestListener<UserCouponUnusedRequest> couponRequestListener = new RequestListener<UserCouponUnusedRequest>() {

		@Override
		public void onErrorResponse(VolleyError error) {
			spinner.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
		}

		@Override
		public void onResponse(UserCouponUnusedRequest request) {
			spinner.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
			// The first successful response creates the adapter and shares request.userCoupons
			// with it, so later appends to unusedCoupons reach the adapter through the same list.
			if (adapter == null) {
				adapter = new CouponAdapter(request.userCoupons,
						UnusedCouponActivity.this);
				unusedCoupons = request.userCoupons;
				unusedList.setAdapter(adapter);
			} else {
				// Example: 10 coupons from page 1 plus 10 from page 2 give 20 rows; a page 1
				// response after pull-down replaces the rows with only the new list.
				if (page > 1) {
					unusedCoupons.addAll(request.userCoupons);
					adapter.setCoupons(unusedCoupons);
				} else {
					adapter.setCoupons(request.userCoupons);
					unusedCoupons = request.userCoupons;
				}
				adapter.notifyDataSetChanged();
			}
			// Checks the combined list, so the toast appears only when no coupons are shown at
			// all.
			if (unusedCoupons == null || unusedCoupons.size() == 0) {
				Toast.makeText(UnusedCouponActivity.this, "暂无数据！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Reads coupons from the list given at construction or through setCoupons; after swapping the
	 * list, the caller must call notifyDataSetChanged for the change to appear.
	 */
	private class CouponAdapter extends BaseAdapter {
		private List<UserCoupon> unusedCoupons;
		private Context context;

		public void setCoupons(List<UserCoupon> unusedCoupons) {
			this.unusedCoupons = unusedCoupons;
		}

		public CouponAdapter(List<UserCoupon> unusedCoupons, Context context) {
			this.unusedCoupons = unusedCoupons;
			this.context = context;
		}

		@Override
		public int getCount() {
			return unusedCoupons.size();
		}

		@Override
		public Object getItem(int position) {
			return unusedCoupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag holder;
			// Child views are looked up once per inflated row and kept in a ViewTag on the view's
			// tag; recycled rows reuse those references.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_fortune_unused, null);
				holder = new ViewTag();
				holder.title = (TextView) convertView.findViewById(R.id.commodity_titel);
				holder.image = (NetworkImageView) convertView.findViewById(R.id.star_avatar);
				holder.discount = (TextView) convertView.findViewById(R.id.commodity_discount);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.commodity_abstract);
				holder.commodityInfo = (TextView) convertView.findViewById(R.id.commodity_use_info);
				holder.iconDetail = (ImageView) convertView.findViewById(R.id.icon_detail);
				convertView.setTag(holder);

			} else {
				holder = (ViewTag) convertView.getTag();
			}
            UserCoupon userCoupon = unusedCoupons.get(position);
			holder.userCoupon = unusedCoupons.get(position);
			// Prices show the current price then the original price; for example, a current price
			// of 30 and an original of 50 render as "￥30/" and "￥50".
			holder.discount.setText("￥" + userCoupon.getCoupon().getCurrentPrice() + "/");
			holder.oldPrice.setText("￥" +  userCoupon.getCoupon().getOriginalPrice());
			holder.title.setText(userCoupon.getCoupon().getTitle());
			// The validity line joins the start and end values with a connector character, each
			// shown exactly as the coupon returns it.
			holder.commodityInfo.setText(userCoupon.getCoupon().getStartValidity() + "至" +  userCoupon.getCoupon().getEndValidity());
			// The image URL is the API image root plus the coupon's original-image path, loaded
			// through the shared Volley cache.
			holder.image.setImageUrl(FortuneApi.getImageRootUrl()
                    + userCoupon.getCoupon().getImageOriginal(),
					ImageCacheManager.getInstance().getImageLoader());
			return convertView;
		}
	}

	/**
	 * Holds one row's child views and its coupon so getView skips repeated view lookups on
	 * recycled rows.
	 */
	private class ViewTag {
		public TextView title;
		public NetworkImageView image;
		private TextView discount;
		private TextView oldPrice;
		private TextView commodityInfo;
		private ImageView iconDetail;
        public UserCoupon userCoupon;
	}
}
