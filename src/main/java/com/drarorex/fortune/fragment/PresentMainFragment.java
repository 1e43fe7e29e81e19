/*
 * Shows a paged list of specials (代金券) that can be filtered by category, area and day, and opens a
 * detail screen or a shop map from it. Each filter spinner and each pull gesture writes the shared
 * filter fields (categoryId, districtId, day, page) and calls attemptLoadCoupons. That method's
 * SpecialsRequest answers through specialsRequestListener, which keeps the field special and the
 * adapter on the same list. The item click handler and getShops both read that list. onResume
 * fills any empty spinner from one of two server requests or a string array, and makes a first
 * date-only request while the list has no adapter.
 */
package com.drarorex.fortune.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.MainActivity;
import com.drarorex.fortune.R;
import com.drarorex.fortune.ShopsLocationMapActivity;
import com.drarorex.fortune.SpecialDetailActivity;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Category;
import com.drarorex.fortune.models.Circle;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.models.Special;
import com.drarorex.fortune.requests.CategoryCircleRequest;
import com.drarorex.fortune.requests.CategoryRequest;
import com.drarorex.fortune.requests.SpecialsRequest;
import com.drarorex.fortune.utils.DateUtil;
import com.drarorex.fortune.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 代金券页面
 * 
 * 
 */
public class PresentMainFragment extends SherlockFragment implements
		View.OnClickListener {
	public static final String TAG = PresentMainFragment.class.getSimpleName();

	private IcsSpinner categorySpinner;
	private IcsSpinner areaSpinner;
	private IcsSpinner daySpinner;

	/**
	 * 0 means no category filter, and attemptLoadCoupons then sends no category_id.
	 */
	private int categoryId;
	/**
	 * Null until an area is picked; while it is null, no district_id is sent.
	 */
	private Long districtId;
	/**
	 * Date in yyyy-MM-dd form chosen by the day spinner; while it is null or empty no date is
	 * sent, and it is also handed to the detail screen.
	 */
	private String day;
	private ProgressBar progressBar;

	/**
	 * List currently shown by starListAdapter; null before the first response. Later pages are
	 * appended to it in place.
	 */
	private List<Special> special;
	private StarListAdapter starListAdapter;
	private ListView starList;

	private PullToRefreshListView mStarPullListView;
	private ImageView mShopsLoaction;
	// 页码
	private int page = 1;
	private StarListAdapter adapter;

	// 时间是否是明天
	private boolean isTomorrow = false;

	public static PresentMainFragment newInstance() {
		return new PresentMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_present, container,
				false);
		categorySpinner = (IcsSpinner) view
				.findViewById(R.id.category_spinner);
		areaSpinner = (IcsSpinner) view.findViewById(R.id.area_spinner);
		daySpinner = (IcsSpinner) view.findViewById(R.id.day_spinner);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);

		mStarPullListView = (PullToRefreshListView) view
				.findViewById(R.id.star_list);
		mShopsLoaction = (ImageView) view.findViewById(R.id.shop_location);
		mShopsLoaction.setOnClickListener(this);

		// Clicks and adapters go on the inner ListView that the pull-to-refresh wrapper holds, not
		// on the wrapper itself.
		starList = mStarPullListView.getRefreshableView();

		mStarPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from the first page with the current filters, so the
						// response replaces the list.
						page = 1;
						attemptLoadCoupons();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page; the response is appended to special, and
						// a failure rolls page back.
						page = page + 1;
						attemptLoadCoupons();
					}
				});

		starList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item index is position minus one, which assumes one header row ahead of the
				// specials; the chosen day and the tomorrow flag go along with the coupon so the
				// detail screen knows which date was browsed.
				Intent intent = new Intent(getActivity(),
						SpecialDetailActivity.class);
				intent.putExtra("com.sportsexp.fortune.android.extra.COUPON",
						special.get(position - 1));
				intent.putExtra("com.sportsexp.fortune.android.extra.COUPON.WANT.DATE", day);
				intent.putExtra("com.sportsexp.fortune.android.extra.COUPON.IS.TOMORROW",
						isTomorrow);
				startActivity(intent);
			}
		});
		initSelectSpinner();
		return view;
	}

	/**
	 * Attaches the three filter listeners; each one resets page to 1 before reloading, so a filter
	 * change never appends to the old results.
	 */
	private void initSelectSpinner() {
		areaSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view,
					int position, long id) {
				// The item at position 0 is the 全城 entry prepended by
				// categoryCircleRequestListener, and its id is read like any other circle's.
				Circle circle = (Circle) areaSpinner.getAdapter().getItem(
						position);
				districtId = circle.getId();
				page = 1;
				attemptLoadCoupons();
				MobclickAgent
						.onEvent(getActivity(), "lookupbyarea", circle.getName());
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {

			}

		});

		daySpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 means today and any other position means tomorrow; adding one
				// Calendar.DATE rolls across month and year ends, and both dates are formatted as
				// yyyy-MM-dd.
				if (position == 0) {
					isTomorrow = false;
					// 今天
					day = DateUtil.dateFormat(new Date(), "yyyy-MM-dd");
				} else {
					isTomorrow = true;
					// 明天
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 1);
					day = DateUtil.dateFormat(calendar.getTime(), "yyyy-MM-dd");
				}
				page = 1;
				attemptLoadCoupons();
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {

			}

		});

		categorySpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view,
					int position, long id) {
				String type;
				// Position 0 is the prepended 全部 entry, so the filter is dropped by setting
				// categoryId to 0 instead of reading that item's id, and the analytics event gets
				// the fixed label 全部类型.
				if (position == 0) {
					categoryId = 0;
					type = "全部类型";
				} else {
					Category category = (Category) categorySpinner.getAdapter()
							.getItem(position);
					categoryId = category.getId();
					type = category.getName();
				}

				page = 1;
				attemptLoadCoupons();
				MobclickAgent
						.onEvent(getActivity(), "lookupbytype", type);
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setSelectedTab(2);

		// Only spinners still without an adapter are filled, so a later resume does not repeat
		// those requests.
		initSpinner();

		// The list has no adapter only until a response has set one for this view, so this load
		// repeats on each resume until one succeeds; it sends just today's date, with no page or
		// other filters.
		if (starList.getAdapter() == null) {
			page = 1;
			progressBar.setVisibility(View.VISIBLE);
			// 首次加载当天的明星券
			Properties properties = new Properties();
			String date = DateUtil.dateFormat(new Date(), "yyyy-MM-dd");
			properties.put("date", date);
			// 当前有明星券
			new SpecialsRequest(properties, specialsRequestListener).execute();
		}
	}

	/**
	 * Builds the request from the current filter fields. For example, categoryId 3, districtId
	 * null, day set and page 2 send category_id=3, date and page=2 with no district_id. The
	 * response handler uses page to choose between replacing and appending.
	 */
	private void attemptLoadCoupons() {
		progressBar.setVisibility(View.VISIBLE);

		Properties properties = new Properties();
		if (categoryId != 0) {
			properties.put("category_id", categoryId);
		}

		if (districtId != null) {
			properties.put("district_id", districtId);
		}

		if (!TextUtils.isEmpty(day)) {
			properties.put("date", day);
		}
		properties.put("page", page);

		// 当前有明星券
		new SpecialsRequest(properties, specialsRequestListener).execute();
	}

	private void initSpinner() {
		// Category and area choices come from the server and arrive in their listeners; the day
		// choices come from the select_coupon_days string array.
		if (categorySpinner.getAdapter() == null) {
			// 类型
			new CategoryRequest(categoryRequestListener).execute();
		}

		if (areaSpinner.getAdapter() == null) {
			// 地区
			new CategoryCircleRequest(categoryCircleRequestListener).execute();
		}

		if (daySpinner.getAdapter() == null) {
			// 日期选项
			String[] dayList = getResources().getStringArray(
					R.array.select_coupon_days);
			ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_selected_item_view,
					dayList);
			dayAdapter
					.setDropDownViewResource(R.layout.spinner_drop_down_view);
			daySpinner.setAdapter(dayAdapter);
		}
	}

	// 明星券数据请求
	private RequestListener<SpecialsRequest> specialsRequestListener = new RequestListener<SpecialsRequest>() {

		@Override
		public void onResponse(SpecialsRequest request) {
			// Both the loading bar and the pull indicator are stopped first, whatever the response
			// holds.
			progressBar.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
			// The first response, and the first one for a new list view, creates the adapter and
			// keeps special pointing at the same list the adapter shows; later responses swap or
			// extend that list.
			if (starListAdapter == null || starList.getAdapter() == null) {
				starListAdapter = new StarListAdapter(request.items,
						getActivity());

				special = request.items;

				starList.setAdapter(starListAdapter);
			} else {
				// Here special is the adapter's own list, so addAll extends what is shown;
				// setCoupons with that same list only keeps the adapter pointing at it.
				if (page > 1) {
					special.addAll(request.items);
					starListAdapter.setCoupons(special);
				} else {
					starListAdapter.setCoupons(request.items);
					special = request.items;
				}
				starListAdapter.notifyDataSetChanged();
			}

			// An empty result has already replaced the list before this toast; the activity check
			// guards against a response that arrives after the fragment has left its activity.
			if (special == null || special.size() == 0) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			progressBar.setVisibility(View.GONE);
			mStarPullListView.onRefreshComplete();
			// A failed page is asked for again by the next pull-up.
			if (page > 1) {
				page = page - 1;
			}
		}
	};

	private RequestListener<CategoryRequest> categoryRequestListener = new RequestListener<CategoryRequest>() {

		@Override
		public void onResponse(CategoryRequest request) {
			// A category with only a name is put first as the 全部 choice; the category spinner
			// treats position 0 as no filter and does not read this object.
			Category category = new Category();
			category.setName("全部");
			request.items.add(0, category);

			if (request.items != null && request.items.size() > 0) {
				// The adapter needs a context, so without an activity the choices are dropped and
				// the spinner keeps no adapter, which makes the next onResume request them again.
				if (getActivity() != null) {
					ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(
							getActivity(), R.layout.spinner_selected_item_view,
							request.items);
					categoryAdapter
							.setDropDownViewResource(R.layout.spinner_drop_down_view);
					categorySpinner.setAdapter(categoryAdapter);
				}
			}
		}

		// On failure the spinner keeps no adapter, so the next onResume asks again.
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	private RequestListener<CategoryCircleRequest> categoryCircleRequestListener = new RequestListener<CategoryCircleRequest>() {

		@Override
		public void onResponse(CategoryCircleRequest request) {
			// 全城 is put first as the whole-city choice and is then selected like any other circle.
			Circle circle = new Circle();
			circle.setName("全城");
			request.items.add(0, circle);

			if (request.items != null && request.items.size() > 0) {
				if (getActivity() != null) {
					ArrayAdapter<Circle> circleAdapter = new ArrayAdapter<Circle>(
							getActivity(), R.layout.spinner_selected_item_view,
							request.items);
					circleAdapter
							.setDropDownViewResource(R.layout.spinner_drop_down_view);
					areaSpinner.setAdapter(circleAdapter);
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	/**
	 * Adapter over a list of specials shared with the fragment; getCount and getView read
	 * whichever list setCoupons or the constructor last gave it.
	 */
	private class StarListAdapter extends BaseAdapter {

		private List<Special> special;
		private Context context;

		public void setCoupons(List<Special> special) {
			this.special = special;
		}

		public StarListAdapter(List<Special> special, Context mContext) {
			this.special = special;
			this.context = mContext;
		}

		@Override
		public int getCount() {
			return special.size();
		}

		@Override
		public Object getItem(int position) {
			return special.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated once, and its child views are kept in a
			// ViewTag stored as the row's tag, so reused rows skip findViewById.
			ViewTag viewTag;
			View tempView;
			if (convertView == null) {
				tempView = LayoutInflater.from(context).inflate(
						R.layout.list_item_strart, null);
				viewTag = new ViewTag();
				viewTag.avatarView = (NetworkImageView) tempView
						.findViewById(R.id.star_avatar);
				viewTag.titleView = (TextView) tempView
						.findViewById(R.id.star_title);
				viewTag.contentView = (TextView) tempView
						.findViewById(R.id.star_content);
				viewTag.priceView = (TextView) tempView
						.findViewById(R.id.star_price);
				viewTag.oldPriceView = (TextView) tempView
						.findViewById(R.id.star_old_price);

				viewTag.restView = (TextView) tempView
						.findViewById(R.id.star_rest);
				viewTag.startTime = (TextView) tempView
						.findViewById(R.id.star_time);

				tempView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
				tempView = convertView;
			}

			Special coupon = special.get(position);

			// The image address is the API image root followed by the coupon's image path, loaded
			// through the shared image loader.
			viewTag.avatarView.setImageUrl(
					FortuneApi.getImageRootUrl() + coupon.getImageIphone(),
					ImageCacheManager.getInstance().getImageLoader());
			viewTag.titleView.setText(coupon.getTitle());
			viewTag.contentView.setText(coupon.getContent());
			// With a current price of 20 and an original price of 50, the two views show ￥20元/ and
			// 50元, which read as one line.
			viewTag.priceView.setText("￥" + coupon.getCurrentPrice() + "元/");
			viewTag.oldPriceView.setText(coupon.getOriginalPrice() + "元");
			viewTag.startTime.setText(coupon.getStartTime() + "开始");

			// The star_rest string is formatted with the available quantity as its only argument,
			// in the colour rgb(243, 61, 45).
			Spannable result = Utils.getFormatCharacters(
					context.getString(R.string.star_rest),
					new String[] { String.valueOf(coupon
							.getAvailableQuantity()) }, false,
					Color.rgb(243, 61, 45));

			viewTag.restView.setText(result);

			return tempView;
		}

		private class ViewTag {
			NetworkImageView avatarView;
			TextView titleView;
			TextView contentView;
			TextView priceView;
			TextView oldPriceView;
			TextView restView;
			TextView startTime;
		}

	}

	// 点击跳转 地图页
	@Override
	public void onClick(View v) {
		// Only the shop location icon is handled here; it opens the map with every shop of the
		// specials now listed.
		switch (v.getId()) {
		case R.id.shop_location:

			ArrayList<Shop> shops = getShops();

			Intent intent = new Intent(getActivity(),
					ShopsLocationMapActivity.class);

			intent.putExtra("shops", shops);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Flattens the shops of every listed special into one list, in list order, and sets each
	 * shop's special title on the Shop object itself. Specials without shops are skipped, and
	 * before any load the list comes back empty.
	 */
	private ArrayList<Shop> getShops() {
		ArrayList<Shop> shops = new ArrayList<Shop>();
		if (special == null || special.size() == 0) {
			return shops;
		} else {
			for (Special special : this.special) {
				if (special.getShops() != null && special.getShops().size() > 0) {
					for (Shop shop : special.getShops()) {
						shop.setSpecialTitle(special.getTitle());
						shops.add(shop);
					}
				}
			}
		}
		return shops;
	}
}
