/*
 * Shows the signed-in user's orders of the "unused" genre in a pull-to-refresh list, loaded one
 * page at a time. onResume and a pull down set page to 1 and call initDate, which sends a
 * UserOrdersRequest, while a pull up raises page by one first. The shared listener replaces orders
 * with page 1 or appends later pages, and rebuilds the adapter each time. It steps page back when
 * a request fails or a later page comes back empty, and tapping a row opens the detail screen for
 * the matching order.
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
import com.drarorex.fortune.R;
import com.drarorex.fortune.UnusedCouponDetailActivity;
import com.drarorex.fortune.adapter.OrderUnusedAdapter;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.UserOrdersRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;

import java.util.ArrayList;
import java.util.Properties;

public class UnusedOrderFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "UnUsedOrderFragment";
	private User user;
	private UserService userService;

	private UserOrdersRequest ordersRequest;
	private OrderUnusedAdapter adapter;
	private int page = 1;
	private ArrayList<Order> orders = new ArrayList<Order>();

	private PullToRefreshListView pullList;
	private ListView listView;
	public static int DETAIL = 3;
	private View emptyView;
	private RequestListener<UserOrdersRequest> userOrdersRequesttListener = new RequestListener<UserOrdersRequest>() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The answer can come after the fragment has left its activity.
			if (getActivity() == null)
				return;
			progressBar.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			String message = FortuneUtils.parsingVolleyError(error);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			// A failed pull up is undone so the next pull asks for the same page again; page 1
			// stays as it is.
			if (page > 1)
				page = page - 1;
		}

		@Override
		public void onResponse(UserOrdersRequest request) {
			// The response can arrive after the fragment has left its activity; without this
			// check the adapter and the toast would have no context.
			if (getActivity() == null)
				return;
			progressBar.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			// Example: page is 2 and a pull up makes it 3; if page 3 comes back empty, page
			// returns to 2, orders keep what pages 1 and 2 gave, and the next pull up asks for 3
			// again. An empty page 1 instead reaches the else branch and replaces orders with the
			// empty list.
			if (request.orders == null || (page > 1 && request.orders.size() == 0)) {
				if (page > 1)
					page = page - 1;
			} else {
				if (page > 1) {
					orders.addAll(request.orders);
				} else {
					// Page 1 takes the response list itself, so later pages are appended into that
					// same list object.
					orders = request.orders;
				}
				adapter = new OrderUnusedAdapter(orders, getActivity());
				listView.setAdapter(adapter);
			}
			if(orders == null || orders.size() == 0) {
				Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
				pullList.setEmptyView(emptyView);
			}
		}
	};
	private ProgressBar progressBar;

	public static UnusedOrderFragment newInstance(Context context) {
		// The context is not kept: the fragment uses its own activity.
		return new UnusedOrderFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = UserService.getInstance(getActivity());
		user = userService.currentUser();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unpay_order, container,
				false);
		// Inflated without a parent so it can be handed to the pull list as its empty view and
		// taken off again before each refresh.
		emptyView = inflater.inflate(R.layout.view_empty, null);
		pullList = (PullToRefreshListView) view.findViewById(R.id.order_list);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);
		initPullListview();
		listView.setOnItemClickListener(this);
		return view;
	}

	private void initPullListview() {
		listView = pullList.getRefreshableView();
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pullList.removeView(emptyView);
				page = 1;
				initDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pullList.removeView(emptyView);
				page = page + 1;
				initDate();

			}
		});

	}

	private void initDate() {
		if (user == null || user.getAuthToken() == null) {
			Toast.makeText(getActivity(), "用户状态已经失效，请重新登录！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request carries the token, the current page and the fixed genre "unused", and its
		// answer goes to userOrdersRequesttListener.
		Properties params = new Properties();
		params.put("token", user.getAuthToken());
		params.put("page", page);
		params.put("genre", "unused");
		ordersRequest = new UserOrdersRequest(params,
				userOrdersRequesttListener);
		ordersRequest.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), UnusedCouponDetailActivity.class);
		// The row position is taken as one ahead of the index into orders: position 1 opens
		// orders.get(0).
		intent.putExtra("com.sportsexp.fortune.android.extra.COUPON", orders.get(position-1));
		getActivity().startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen reloads from page 1, which replaces whatever pages were loaded
		// before.
		page = 1;
		initDate();
	}

}
