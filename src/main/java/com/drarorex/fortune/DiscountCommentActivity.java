/*
 * Shows the comments for one discount detail in a pull-to-refresh list loaded page by page; the
 * detail id arrives as an intent extra. Loading goes through DiscountService.getCommentList, and
 * the results come back as a DiscountCommentEvent on the main event bus. For that reason the
 * activity registers with the bus in onCreate and unregisters in onDestroy. onResume starts the
 * first load only while no adapter is set. CommentHandle creates the adapter on the first success,
 * then replaces the list for page 1 or appends to it for later pages.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.adapter.DiscountCommentAdapter;
import com.drarorex.fortune.event.DiscountCommentEvent;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.models.DiscountComment;
import com.drarorex.fortune.service.DiscountService;
import com.squareup.otto.Subscribe;

import java.util.List;

import roboguice.inject.InjectView;

public class DiscountCommentActivity extends BaseFragmentActivity {
	@InjectView(R.id.btn_back)
	private View back;

	@InjectView(R.id.loading)
	private View loading;

	@InjectView(R.id.listview)
	private PullToRefreshListView mPullListView;

	private DiscountCommentAdapter adapter;

	private ListView list;
	private DiscountService service;
	private List<DiscountComment> comments;
	private String detail_id;
	private int page = 1;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_discount_comment_list);
		service = DiscountService.getInstance(this);
		// The intent must carry extras holding the detail id under this key.
		detail_id = (String) getIntent().getExtras().get(
				"com.sportsexp.fortune.android.extra.DISCOUNT.DETAIL");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		FortuneBus.main.register(this);
		list = mPullListView.getRefreshableView();
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				attemptLoadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				attemptLoadComments();
			}
		});

		addActivity(this);

	}

	private void attemptLoadComments() {
		loading.setVisibility(View.VISIBLE);
		service.getCommentList(detail_id, page);
	}

	/**
	 * Called by the bus for each comment event. Both outcomes hide the spinner and end the refresh
	 * animation.
	 */
	@Subscribe
	public void CommentHandle(DiscountCommentEvent event) {
		loading.setVisibility(View.GONE);
		mPullListView.onRefreshComplete();
		if (event.isSuccess()) {
			// The first success creates the adapter over the event's list. Later successes reuse
			// it with a new or extended list.
			if (adapter == null) {
				comments = event.getRequest().items;
				adapter = new DiscountCommentAdapter(this, comments);
				list.setAdapter(adapter);
			} else {
				if (page > 1) {
					comments.addAll(event.getRequest().items);
					adapter.setComments(comments);
				} else {
					comments = event.getRequest().items;
					adapter.setComments(comments);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
			loading.setVisibility(View.GONE);
			// Back to the page before the failed one, so the next pull-up asks for it again.
			page--;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the list has no adapter, so returning to an already populated screen
		// keeps the pages already shown.
		if (list.getAdapter() == null) {
			page = 1;
			attemptLoadComments();
		}
	}

	@Override
	protected void onDestroy() {
		FortuneBus.main.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
