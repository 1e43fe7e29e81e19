/*
 * Caches the views of one unused-order row and the Special last shown in it. It has no Context or
 * Order, so OrderUnusedAdapter rebinds a recycled row only through these fields.
 */
package com.drarorex.fortune.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.models.Special;

class ViewHolder {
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
	//有效期
	public TextView validity;
	//产品信息
	public Special special;
	
	public TextView payStatus;
	
}
