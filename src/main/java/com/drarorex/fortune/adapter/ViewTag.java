/*
 * Holds the child views of one unpaid-order row plus the Order and Special last bound to it.
 * OrderUnpayAdapter keeps it as the row's tag and writes the public fields directly on each bind.
 */
package com.drarorex.fortune.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.models.Special;

class ViewTag {
	/**
	 * The context is only stored.
	 */
	public ViewTag(Context context){
		this.context=context;
	}
	public Context context;
	//产品名称
	public TextView title;
	//图片
	public NetworkImageView image;
	//订单号
	public TextView number;
	//现价
	public TextView discount;
	//原价
	public TextView oldPrice;
	//时间
	public TextView commodityInfo;
	//详情链接
	public ImageView iconDetail;
	//订单对象
	public Order order;
	//产品信息
	public Special special;
	
	/**
	 * OrderUnpayAdapter only makes this view visible; it sets no text on it.
	 */
	public TextView payStatus;
	
}
