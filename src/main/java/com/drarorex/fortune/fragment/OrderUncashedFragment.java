/*
 * Shows the signed-in user's uncash-genre orders as a paged list with pull-to-refresh. Creating
 * the view resets to page 1 and calls initDate, which sends a UserOrdersRequest with the token,
 * page and genre. The shared listener then replaces the rows for page 1 or appends them for later
 * pages, and rebinds the adapter. Pulling down reloads page 1 and pulling up requests the next
 * page. A non-cancelled result with request code 3 reloads page 1. Page is advanced before a
 * request and stepped back when a later page fails or returns nothing.
 */
package com.drarorex.fortune.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.R;
import com.drarorex.fortune.adapter.MyFortuneAdapter;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.UserOrdersRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;

import java.util.ArrayList;
import java.util.Properties;

public class OrderUncashedFragment  extends SherlockFragment {

    public static final String TAG = "OrderUncashedFragment";
    // 请求码
    public static int DETAIL = 3;
    private View emptyView; // 流水为空
    private ListView listView;
    private PullToRefreshListView pullList;
    private ProgressBar progressBar;
    private MyFortuneAdapter adapter;
    private User user; // 登录用户
    private UserService userService;
    /**
     * Number of the page being requested, from 1 upward. A pull-up raises it first, and the
     * listener lowers it again when that page fails or is empty, never below 1.
     */
    private int page = 1;
    /**
     * Rows shown so far. Page 1 swaps in the response's list, and later pages are appended to it.
     */
    private ArrayList<Order> orders = new ArrayList<Order>();
    private UserOrdersRequest ordersRequest;

    /**
     * Listener of Request
     */
    private RequestListener<UserOrdersRequest> userOrdersRequesttListener = new RequestListener<UserOrdersRequest>() {

        // On failure it stops the spinner, shows the parsed Volley error and, past page 1, steps
        // page back. For example, a failed page 2 leaves page at 1, so the next pull-up retries 2.
        @Override
        public void onErrorResponse(VolleyError error) {
            // The answer can come after the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            pullList.onRefreshComplete();
            String message = FortuneUtils.parsingVolleyError(error);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            if (page > 1) {
                --page;
            }
        }

        @Override
        public void onResponse(UserOrdersRequest request) {
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            pullList.onRefreshComplete();
            // 无数据时，页码回退
            if (request.orders != null && (request.orders.size() != 0 || page == 1)) {
                // This branch runs for a non-empty list, or for page 1 even when empty, so a
                // reload can clear stale rows.
                if (page > 1) {
                    orders.addAll(request.orders);
                } else {
                    // Page 1 discards earlier rows, and the field now refers to the response's
                    // list object.
                    orders = request.orders;
                }
                // A new adapter is set on every non-empty response and on page 1, so the list
                // scrolls back to the top after loading more.
                adapter = new MyFortuneAdapter(orders, getActivity());
                listView.setAdapter(adapter);
            } else {
                // Reached on a null list, or on an empty later page. If page 5 is empty, page
                // returns to 4 and the shown rows are kept.
                if (page > 1) {
                    --page;
                }
            }

            // This runs after both branches, so the empty view appears only when no rows are
            // listed at all.
            if (orders == null || orders.size() == 0) {

                Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
                pullList.setEmptyView(emptyView);
            }

        }
    };

    /**
     * fragment切换
     */
    public static OrderUncashedFragment newInstance(Context context) {
        // The Context is not kept: the fragment uses its own activity, also when the system
        // recreates it.
        return new OrderUncashedFragment();
    }

    /**
     * 1.Activity Created and prepare
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once here; each later load in initDate uses this same object's token.
        userService = UserService.getInstance(getActivity());
        user = userService.currentUser();
    }

    /**
     * 2.Create View of Fragments
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpay_order, container, false);
        // Has no parent until a response leaves the list empty.
        emptyView = inflater.inflate(R.layout.view_empty, null);
        pullList = (PullToRefreshListView) view.findViewById(R.id.order_list);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        // Listeners are attached before the first load. Page is reset since a recreated view can
        // reuse this instance and its old page.
        initPullListview();
        page = 1;
        initDate();
        return view;
    }

    /**
     * 下拉刷新
     */
    private void initPullListview() {
        // Pull-down and pull-up get separate callbacks, and each removes the empty view before
        // requesting rows.
        listView = pullList.getRefreshableView();
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullList.removeView(emptyView);
                page = 1;
                initDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullList.removeView(emptyView);
                // Page is advanced before sending, and the listener reverts it if this page fails
                // or is empty.
                ++page;
                initDate();
            }
        });
    }

    /**
     * 加载数据
     */
    private void initDate() {
        //判断用户登陆状态
        if (user != null && user.getAuthToken() != null) {
            //携带登陆用户验证和请求页数
            Properties params = new Properties();
            params.put("token", user.getAuthToken());
            // The page is added as a boxed Integer.
            params.put("page", page);
            // Selects the uncashed order type; the cashed list sends cash here.
            params.put("genre", "uncash");//订单类型
            ordersRequest = new UserOrdersRequest(params, userOrdersRequesttListener);
            ordersRequest.execute();
        } else {
            // Without a user or token no request is made, and the current rows stay.
            Toast.makeText(getActivity(), "用户状态已经失效，请重新登录！", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * A result other than cancel with request code 3, equal to DETAIL, reloads page 1 and replaces
     * the rows. Other codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 3: //详情页返回，刷新
                    page = 1;
                    initDate();
                    break;

                default:
                    break;
            }
        }
    }

}
