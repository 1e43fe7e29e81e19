/*
 * Shows more discounts for one merchant in a pull-to-refresh list, based on a Discount passed in
 * as an intent extra. Pulling down resets page to 1 and pulling up advances it; both then call
 * attemptLoadMore, which asks DiscountService for that page. The answer comes back later as a
 * DiscountEvent on FortuneBus.main and is handled in moreHandle. Because the page field tells
 * moreHandle whether to replace or append, it must be set before each request. The bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.drarorex.fortune;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.adapter.DiscountMoreAdapter;
import com.drarorex.fortune.event.DiscountEvent;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.models.Discount;
import com.drarorex.fortune.service.DiscountService;
import com.squareup.otto.Subscribe;

import java.util.List;

import roboguice.inject.InjectView;

public class DiscountMoreActivity extends BaseFragmentActivity{

	@InjectView(R.id.loading)
	private View loading;
	@InjectView(R.id.btn_back)
	private View back;
	@InjectView(R.id.listview)
	private PullToRefreshListView mPullListView;
	/**
	 * Inner ListView of mPullListView; it holds the adapter and receives item clicks.
	 */
	private ListView list;
	/**
	 * Discount from the launching intent; its merchant id and its own id select which list is
	 * fetched.
	 */
	private Discount discount;
	/**
	 * Backing list shared with the adapter; it is replaced for page 1 and extended for later
	 * pages.
	 */
	private List<Discount> discounts;
	private DiscountMoreAdapter adapter;
	private DiscountService service;
	
	/**
	 * 1-based index of the page the next request asks for.
	 */
	private int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_more_list);
		service = DiscountService.getInstance(this);
		// getExtras() must be non-null, so this activity cannot start without the DISCOUNT extra.
		discount = (Discount) getIntent().getExtras().get("com.sportsexp.fortune.android.extra.DISCOUNT");
		FortuneBus.main.register(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		list = mPullListView.getRefreshableView();
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				attemptLoadMore();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page += 1;
				attemptLoadMore();
				
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DiscountMoreActivity.this,DiscountDetailActivity.class);
				// the pull-to-refresh header occupies list position 0
				intent.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT", discounts.get(position-1));
				startActivity(intent);
			}
		});
		addActivity(this);
	}
	
	
	
	private void attemptLoadMore(){
		loading.setVisibility(View.VISIBLE);
		// The result is not returned here; it arrives later through moreHandle.
		service.getMoreList(discount.getMerchant_id(), page, discount.getId());
	}
	
	
	@Subscribe
	public void moreHandle(DiscountEvent evt){
		loading.setVisibility(View.GONE);
		// Ends the pull animation whether the request worked or not.
		mPullListView.onRefreshComplete();
		if(evt.isSuccess()){
			// The first successful answer creates the adapter and later answers reuse it. For
			// example, page 1 brings 10 items, then a pull-up sets page to 2 and 10 more are
			// appended, for 20 rows in all.
			if(adapter == null){
				discounts = evt.getRequest().items;
				adapter = new DiscountMoreAdapter(this, discounts);
				list.setAdapter(adapter);
			}else{
				if(page > 1){
					discounts.addAll(evt.getRequest().items);
					adapter.setDiscounts(discounts);
				}else{
					discounts = evt.getRequest().items;
					adapter.setDiscounts(discounts);
				}
				adapter.notifyDataSetChanged();
			}
		}else{
			Toast.makeText(this, evt.getMessage(), Toast.LENGTH_SHORT).show();
			loading.setVisibility(View.GONE);
			// back to the page before the failed one, so the next pull-up asks for it again
			page -= 1;
		}
		
	}
	
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Loads page 1 only while no adapter is set, so returning from the detail screen keeps the
		// pages already loaded.
		if(list.getAdapter() == null){
			page = 1;
			attemptLoadMore();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps bus events from reaching a destroyed activity.
		FortuneBus.main.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
