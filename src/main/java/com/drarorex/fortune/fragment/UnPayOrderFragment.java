/*
 * Shows the signed-in user's unpaid orders in a pull-to-refresh list and opens the payment screen
 * for a tapped order. The user is read once in onCreate. onResume and both pull gestures set page
 * and call initDate, which sends a UserOrdersRequest with the user's token. Its listener rolls
 * page back on failure or on an empty later page. Otherwise it appends to or replaces orders and
 * sets a new adapter, and with no orders it shows emptyView, which each pull removes again.
 */
package com.drarorex.fortune.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.OrderPayAcitivity;
import com.drarorex.fortune.R;
import com.drarorex.fortune.adapter.OrderUnpayAdapter;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.UserOrdersRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 未支付订单页面
 * 
 * 
 */
public class UnPayOrderFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {
	public static final String TAG = UnPayOrderFragment.class.getSimpleName();

	private OrderUnpayAdapter adapter;

	private View emptyView;

	private PullToRefreshListView pullList;

	private ListView listView;

	private UserService userService;

	private User user;

	private UserOrdersRequest ordersRequest;

	private static final int pay = 10;

	private int page = 1;

	private ProgressBar progressBar;

	/**
	 * Starts empty so clicks and size checks have a list before the first response; a page 1
	 * response replaces it with the response's own list.
	 */
	private ArrayList<Order> orders = new ArrayList<Order>();

	public static UnPayOrderFragment newInstance(Context context) {
		// The context is not kept: toasts and intents use the fragment's own activity, also when
		// the system recreates it.
		return new UnPayOrderFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read only here, so a sign-in or token change after creation is not seen by
		// initDate until the fragment is created again.
		userService = UserService.getInstance(getActivity());
		user = userService.currentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unpay_order, container,
				false);
		// Inflated without a parent; it is attached as the list's empty view when no orders are
		// left.
		emptyView = inflater.inflate(R.layout.view_empty, null);
		pullList = (PullToRefreshListView) view.findViewById(R.id.order_list);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);
		initPullListview();
		return view;
	}

	private void initPullListview() {
		listView = pullList.getRefreshableView();
		listView.setOnItemClickListener(this);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The empty view is removed before each reload so it does not stay on screen while
				// new data loads.
				pullList.removeView(emptyView);
				page = 1;
				initDate();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullList.removeView(emptyView);
				page = page + 1;
				initDate();
			}
		});

	}

	/**
	 * Sends the unpaid-order query for the current page; without a user or token it shows a
	 * sign-in toast and sends nothing.
	 */
	private void initDate() {
		if (user != null && user.getAuthToken() != null) {
			Properties params = new Properties();
			params.put("token", user.getAuthToken());
			params.put("page", page);
			params.put("genre", "unpaid");

			ordersRequest = new UserOrdersRequest(params,
					userOrdersRequesttListener);
			ordersRequest.execute();
		} else {
			Toast.makeText(getActivity(), "用户状态已经失效，请重新登录！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), OrderPayAcitivity.class);
		// The order index is position minus one, which assumes one header row ahead of the orders;
		// the order goes to the payment screen marked as coming from the order list.
		intent.putExtra("com.sportsexp.fortune.android.extra.COUPON", orders.get(position - 1));
		intent.putExtra("from", "order");
		getActivity().startActivity(intent);
	}

	private RequestListener<UserOrdersRequest> userOrdersRequesttListener = new RequestListener<UserOrdersRequest>() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The answer can come after the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			String errorMsg = FortuneUtils.parsingVolleyError(error);
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			if (page > 1) {
				page--;
			}
		}

		@Override
		public void onResponse(UserOrdersRequest request) {
			if (getActivity() == null) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			pullList.onRefreshComplete();

			if (request.orders == null || (page > 1 && request.orders.size() == 0)) {
				// An empty later page also rolls back, so pulling up past the end keeps asking for
				// the last page number plus one.
				if (page > 1) {
					page--;
				}
			} else {
				if (page > 1) {
					orders.addAll(request.orders);
				} else {
					orders = request.orders;
				}
				// A new adapter is set on each non-empty response and on page 1, which resets the
				// list instead of notifying the old adapter.
				adapter = new OrderUnpayAdapter(orders, getActivity());
				listView.setAdapter(adapter);
			}

			if (orders == null || orders.size() == 0) {
				Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
				pullList.setEmptyView(emptyView);
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();

		// Every resume reloads the first page, so returning from the payment screen shows the list
		// as the server now reports it.
		page = 1;
		initDate();
	}
}
