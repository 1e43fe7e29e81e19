/*
 * Lists orders, each row showing the order number, the draw result and a validity range. The range
 * runs from the formatted draw date to the result of DateUtil.dateAdd with 30, and the pay status
 * view is hidden. Rows are recycled through a FortuneViewHolder kept in each view's tag.
 */
package com.drarorex.fortune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorex.fortune.R;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.utils.DateUtil;

import java.util.List;

public class MyFortuneAdapter extends BaseAdapter {
    private List<Order> orders;
    private Context context;

    /**
     * Replaces the order list by reference; call notifyDataSetChanged to redraw.
     */
    public void setCoupons(List<Order> coupons) {
        this.orders = coupons;
    }

    public MyFortuneAdapter(List<Order> orders, Context mContext) {
        this.orders = orders;
        this.context = mContext;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FortuneViewHolder tag;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_fortune_status, null);

            tag = new FortuneViewHolder();
            // Only four holder views are looked up; commodityInfo and number stay null.
            tag.title = (TextView) convertView.findViewById(R.id.commodity_number);
            // The view with id fortune_number, held as oldPrice, shows the draw result.
            tag.oldPrice = (TextView) convertView.findViewById(R.id.fortune_number);

            tag.payStatus = (TextView) convertView.findViewById(R.id.pay_status);
            tag.validity = (TextView) convertView.findViewById(R.id.validity_date);

            convertView.setTag(tag);
        } else {
            tag = (FortuneViewHolder) convertView.getTag();
        }

        Order order = orders.get(position);

        tag.special = order.getSpecial();
        tag.oldPrice.setText(order.getDrawResult());
        tag.title.setText(order.getOrderNumber());
        // Only the validity text depends on this check; a row with no draw date shows none, so a
        // recycled row does not keep the previous order's range.
        if (order.getDrawAt() != null)

            tag.validity.setText(DateUtil.getDateStringWithFormat(order.getDrawAt(), "yyyy-MM-dd") + "至" + DateUtil.dateAdd(DateUtil.getDateStringWithFormat(order.getDrawAt(), "yyyy-MM-dd"), 30));
        else
            tag.validity.setText("");
        // INVISIBLE keeps the status view's space in the row, unlike GONE.
        tag.payStatus.setVisibility(View.INVISIBLE);

        return convertView;
    }
}
