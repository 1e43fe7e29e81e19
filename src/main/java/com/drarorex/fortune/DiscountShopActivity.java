/*
 * Lists the shops that DiscountService already holds, one row per shop with its name, distance and
 * address. Each row has a button that dials the shop, and tapping the row plans a route to it. The
 * list is read once in onCreate and handed to the inner adapter. The adapter binds each row
 * through a ViewTag holder kept on the recycled row view. A separate button opens MapActivity.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.service.DiscountService;

import java.util.List;

import roboguice.inject.InjectView;

public class DiscountShopActivity extends BaseFragmentActivity{


	@InjectView(R.id.listview)
	private ListView list;
	@InjectView(R.id.btn_back)
	private View back;
	@InjectView(R.id.discount_position)
	private View position;
	private List<Shop> shops;
	private DiscountService service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_shop_list);
		service = DiscountService.getInstance(this);
		// Read once from the service; this activity does not fetch shops itself.
		shops = service.getShops();
		FortuneBus.main.register(this);
		
		
		// Passing false keeps the nearest marker hidden on every row.
		list.setAdapter(new DiscountShopAdapter(this, shops,false));
		position.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent position = new Intent(DiscountShopActivity.this,MapActivity.class);
				startActivity(position);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addActivity(this);
	}
	
	
	private class DiscountShopAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private List<Shop> shops;
		/**
		 * When true, getView shows the nearest marker on each row, and nothing hides it again.
		 */
		private boolean isNearest=false;
		
		public DiscountShopAdapter(Context context,List<Shop> shops,boolean isNearest){
			mInflater = LayoutInflater.from(context);
			this.shops = shops;
			this.isNearest = isNearest;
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag tag;
			// New rows are inflated and their child views looked up once, then stored in a ViewTag
			// so recycled rows skip findViewById.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.list_item_discount_shop, null);
				tag = new ViewTag();
				tag.nearestShopNameView = (TextView)convertView.findViewById(R.id.shop_name);
				tag.nearestDistanceView = (TextView)convertView.findViewById(R.id.shop_distance);
				tag.nearestAddressView = (TextView)convertView.findViewById(R.id.shop_address);
				tag.shopContainerView = convertView.findViewById(R.id.shop_box);
				tag.nearestView = convertView.findViewById(R.id.discount_shop_nearest);
				tag.callView = (ImageView)convertView.findViewById(R.id.btn_call);
				convertView.setTag(tag);
			}else{
				tag = (ViewTag) convertView.getTag();
			}
			// A recycled row keeps its old tag, so nearest is overwritten on every bind and the
			// listeners below read the shop now shown.
			Shop nearest = shops.get(position);
			if(isNearest){
				tag.nearestView.setVisibility(View.VISIBLE);	
			}
			tag.nearestShopNameView.setText(nearest.getName());
			// The distance is shown as the raw value with the metre unit appended, so 350 becomes
			// "350米".
			tag.nearestDistanceView.setText(nearest.getDist() + "米");
			tag.nearestAddressView.setText(nearest.getAddr());
			tag.nearest = nearest;
			// Listeners are set again on every bind, and they read tag.nearest only when clicked,
			// so they act on the shop last bound to this row.
			tag.setOnClickListener();
			return convertView;
		}
		
		private class ViewTag{
			TextView nearestShopNameView;
			TextView nearestDistanceView;
			TextView nearestAddressView;
			View shopContainerView;
			View nearestView;
			ImageView callView;
			Shop nearest;
			/**
			 * The null checks let the same holder work with layouts that lack the call button or
			 * the container.
			 */
			public void setOnClickListener(){
				if(callView != null){
					callView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// ACTION_DIAL opens the dialer with the number filled in; it does not
							// place the call.
							Intent call = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + nearest.getTel())); 
							startActivity(call);
						}
					});
				}
				if(shopContainerView != null){
					shopContainerView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DiscountShopActivity.this,RoutePlanActivity.class);
							// These latitude and longitude extras tell RoutePlanActivity where to
							// route to.
							intent.putExtra("com.sportsexp.fortune.android.extra.LAT", nearest.getLat());
							intent.putExtra("com.sportsexp.fortune.android.extra.LNG", nearest.getLng());
							startActivity(intent);
						}
					});
				}
				
			}
		}
	}
}
