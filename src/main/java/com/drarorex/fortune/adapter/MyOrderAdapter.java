/*
 * Shows orders in groups, each group as one row holding a title and a nested MyListView filled by
 * a new OrderUnpayAdapter on every bind. The group at position 0 gets the first title and any
 * other position gets the second. A group that is null or empty keeps its place but is invisible.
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
import com.drarorex.fortune.utils.MyListView;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ArrayList<Order>> orderTypeDates;
    private Context contex;

    public MyOrderAdapter(Context context, ArrayList<ArrayList<Order>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.orderTypeDates = list;
        this.contex = context;
    }

    /**
     * Replaces the groups by reference; call notifyDataSetChanged to redraw.
     */
    public void setOrderTypeDates(ArrayList<ArrayList<Order>> orderTypeDates) {
        this.orderTypeDates = orderTypeDates;
    }

    @Override
    public int getCount() {
        return this.orderTypeDates.size();
    }

    @Override
    public Object getItem(int position) {
        return this.orderTypeDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types must fall in 0 to getViewTypeCount() - 1, so using the position as the type holds
        // only while there are at most two groups; it keeps a recycled row bound to the same group
        // slot.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag tag;
        ArrayList<Order> orders = orderTypeDates.get(position);

        // Both branches inflate the same layout and differ only in the title text.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_user_orders, null);

                tag = new ViewTag();
                tag.listView = (MyListView) convertView.findViewById(R.id.listview);
                tag.title = (TextView) convertView.findViewById(R.id.verified_order_title);

                convertView.setTag(tag);
            } else {
                tag = (ViewTag) convertView.getTag();
            }

            tag.title.setText("未消费订单");

            // A fresh adapter on each bind rebuilds the nested list from the current group; a null
            // group is passed on as it is.
            OrderUnpayAdapter adapter = new OrderUnpayAdapter(orders, contex);
            tag.listView.setAdapter(adapter);

        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_user_orders, null);

                tag = new ViewTag();
                tag.listView = (MyListView) convertView.findViewById(R.id.listview);
                tag.title = (TextView) convertView.findViewById(R.id.verified_order_title);

                convertView.setTag(tag);
            } else {
                tag = (ViewTag) convertView.getTag();
            }

            tag.title.setText("已消费订单");

            OrderUnpayAdapter adapter = new OrderUnpayAdapter(orders, contex);
            tag.listView.setAdapter(adapter);
        }

        // Empty groups keep their space but are hidden; a recycled hidden row is shown again for a
        // group with orders.
        if ((orders == null) || (orders.size() == 0)) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Cache of the title and nested list views of one group row.
     */
    public class ViewTag {
        TextView title;
        MyListView listView;
    }
}
