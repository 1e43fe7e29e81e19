/*
 * Feeds a ListView with one row per Order, reading the list it was given directly. getView
 * inflates the unpaid-order row layout only when no recycled view is offered. It stores the row's
 * child views in an OrderViewTag kept as the view's tag, then refills price, order number, status,
 * creation date and product image from the order's Special on each call. setCoupons swaps the
 * backing list, and nothing here calls notifyDataSetChanged.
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
import com.drarorex.fortune.utils.Utils;

import java.util.List;

/**
 * 全部订单
 */
public class OrderAllAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;

	/**
	 * Only the reference changes, so getCount and getView read the new list from the next call on.
	 */
	public void setCoupons(List<Order> orders){
		this.orders = orders;
	}
	
	public OrderAllAdapter(List<Order> orders, Context context) {
		this.orders = orders;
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
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewTag tag;
		// Only a new row pays for inflation and findViewById; a recycled row gets its cached views
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_order_unpay, null);
			tag = new OrderViewTag(context);
			tag.title = (TextView) convertView.findViewById(R.id.commodity_titel);
			tag.image = (NetworkImageView) convertView.findViewById(R.id.star_avatar);
			tag.discount = (TextView) convertView.findViewById(R.id.commodity_discount);
			tag.oldPrice = (TextView) convertView.findViewById(R.id.commodity_abstract);
			tag.commodityInfo = (TextView) convertView.findViewById(R.id.commodity_use_info);
			tag.iconDetail = (ImageView) convertView.findViewById(R.id.icon_detail);
			tag.payStatus = (TextView)convertView.findViewById(R.id.pay_status);
			convertView.setTag(tag);
		} else {
			tag = (OrderViewTag) convertView.getTag();
		}
		Order order = orders.get(position);
		tag.order = order;
		tag.special = order.getSpecial();
		// The current price ends with a slash so it reads as current/original next to the old
		// price, e.g. 9.9 and 19.9 show as "￥9.9/" and "￥19.9".
		tag.discount.setText("￥" + tag.special.getCurrentPrice() + "/");
		tag.oldPrice.setText("￥" + tag.special.getOriginalPrice());
		tag.title.setText("编号：" + order.getOrderNumber());
		tag.payStatus.setVisibility(View.VISIBLE);
		// Visibility and text are both set on every bind, so a recycled row never keeps another
		// order's status.
		tag.payStatus.setText(Utils.getOrderStatus(order));
		// An empty creation time clears the old text of a recycled row.
		if(!TextUtils.isEmpty(order.getCreatedAt()))
		  tag.commodityInfo.setText(DateUtil.getDateString(order.getCreatedAt()));
		else
		  tag.commodityInfo.setText("");
		
		// The URL is the image root followed by the Special's original-image path; setting it on
		// the view replaces whatever a recycled row was showing.
		String imageUrl = FortuneApi.getImageRootUrl()+ order.getSpecial().getImageOriginal();
		tag.image.setImageUrl(imageUrl,ImageCacheManager.getInstance().getImageLoader());
		return convertView;
	}
}
