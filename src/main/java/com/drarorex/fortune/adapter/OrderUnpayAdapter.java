/*
 * Feeds a ListView with one row per Order, reading the list it was given directly. getView
 * inflates the unpaid-order row layout only when no recycled view is offered and keeps the
 * looked-up child views in a ViewTag set as the view's tag. Each call then refills current and
 * original price, order number, creation date and product image from the order's Special. The
 * status view is made visible but given no text here. setCoupons swaps the list without notifying
 * the view.
 */
package com.drarorex.fortune.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.R;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.utils.DateUtil;

import java.util.List;

/**
 * 未支付订单适配器
 */
public class OrderUnpayAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;

	/**
	 * Only the reference changes, so getCount and getView use the new list from the next call on.
	 */
	public void setCoupons(List<Order> coupons){
		this.orders = coupons;
	}
	
	public OrderUnpayAdapter(List<Order> coupons, Context context) {
		this.orders = coupons;
		this.context = context;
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
		// Positions double as ids, so they are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag tag;
		// Inflation and view lookups happen once per physical row; later calls reuse them through
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_order_unpay, null);
			tag = new ViewTag(context);
			tag.title = (TextView) convertView.findViewById(R.id.commodity_titel);
			tag.image = (NetworkImageView) convertView.findViewById(R.id.star_avatar);
			tag.discount = (TextView) convertView.findViewById(R.id.commodity_discount);
			tag.oldPrice = (TextView) convertView.findViewById(R.id.commodity_abstract);
			tag.commodityInfo = (TextView) convertView.findViewById(R.id.commodity_use_info);
			tag.iconDetail = (ImageView) convertView.findViewById(R.id.icon_detail);
			tag.payStatus = (TextView)convertView.findViewById(R.id.pay_status);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}
		Order order = orders.get(position);
		tag.order = order;
		tag.special = order.getSpecial();
		// Example: current 9.9 and original 19.9 give "￥9.9/" and "￥19.9", read side by side as a
		// current/original pair.
		tag.discount.setText("￥" + tag.special.getCurrentPrice() + "/");
		tag.oldPrice.setText("￥" + tag.special.getOriginalPrice());
		tag.title.setText("编号：" + order.getOrderNumber());
		tag.payStatus.setVisibility(View.VISIBLE);
		
		// When the creation time is empty the date view is cleared of what a recycled row showed.
		if(!TextUtils.isEmpty(order.getCreatedAt()))
			tag.commodityInfo.setText(DateUtil.getDateString(order.getCreatedAt()));
		else
			tag.commodityInfo.setText("");
		
		
		// The image root plus the Special's original-image path forms the full URL, loaded through
		// the shared image loader.
		String imageUrl = FortuneApi.getImageRootUrl()+ order.getSpecial().getImageOriginal();
		tag.image.setImageUrl(imageUrl,ImageCacheManager.getInstance().getImageLoader());
		return convertView;
	}
}
