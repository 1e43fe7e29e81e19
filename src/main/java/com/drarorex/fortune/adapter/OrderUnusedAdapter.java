/*
 * Feeds a ListView with one row per Order from the list it was given, using the unused-order row
 * layout. On first use a row's child views are looked up once and cached in a ViewHolder set as
 * the view's tag. Each later call rebinds prices, order number, validity range, paid date and
 * product image from the order and its Special. setCoupons replaces the list reference only.
 */
package com.drarorex.fortune.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.R;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.utils.DateUtil;

import java.util.List;

/**
 * 未消费订单适配器
 */
public class OrderUnusedAdapter extends BaseAdapter {

	private Context context;
	private List<Order> orders;

	/**
	 * Only the reference changes, so the new list is read from the next getCount or getView call.
	 */
	public void setCoupons(List<Order> orders){
		this.orders = orders;
	}
	
	public OrderUnusedAdapter(List<Order> orders, Context context) {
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
		// The id is the position itself, so it moves with the row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder tag;
		// A recycled row skips inflation and findViewById and takes its cached views from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_order_unused, null);
			tag = new ViewHolder();
			tag.title = (TextView) convertView.findViewById(R.id.commodity_titel);
			tag.image = (NetworkImageView) convertView.findViewById(R.id.star_avatar);
			tag.discount = (TextView) convertView.findViewById(R.id.commodity_discount);
			tag.oldPrice = (TextView) convertView.findViewById(R.id.commodity_abstract);
			tag.commodityInfo = (TextView) convertView.findViewById(R.id.commodity_use_info);
			tag.validity = (TextView) convertView.findViewById(R.id.validity_date);
			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		Order order = orders.get(position);
		tag.special = order.getSpecial();
		// Example: current 9.9 and original 19.9 show as "￥9.9/" and "￥19.9".
		tag.discount.setText("￥" + tag.special.getCurrentPrice() + "/");
		tag.oldPrice.setText("￥" + tag.special.getOriginalPrice());
		tag.title.setText("编号：" + order.getOrderNumber());
		// The start and end validity are printed as given, with a label before and a separator
		// between them.
		tag.validity.setText("有效期：" + tag.special.getStartValidity() +"至" +tag.special.getEndValidity());
		// The paid date is set only when the paid time is non-empty.
		if(!TextUtils.isEmpty(order.getPaidAt()))
		  tag.commodityInfo.setText(DateUtil.getDateString(order.getPaidAt()));
		
		// The full image URL is the image root plus the Special's original-image path.
		String imageUrl = FortuneApi.getImageRootUrl() + order.getSpecial().getImageOriginal();
		tag.image.setImageUrl(imageUrl,ImageCacheManager.getInstance().getImageLoader());
		return convertView;
	}
}
