/*
 * Shows a back button and a list of shops from the activity_discount_evaluation_list layout.
 * onCreate only sets the layout and calls addActivity. ShopAdapter binds each Shop to a row
 * showing its name, its distance in metres and its address. Each row also gets two actions: a call
 * button that opens the dialer with the shop's number, and a shop area that opens
 * RoutePlanActivity with the shop's coordinates.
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

import com.drarorex.fortune.models.Shop;

import java.util.List;

import roboguice.inject.InjectView;

public class SaleEvaluationActivity extends BaseFragmentActivity {

    @InjectView(R.id.btn_back)
    private View back;

    @InjectView(R.id.listview)
    private ListView list;

    private List<Shop> shops;

    private ShopAdapter shopAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_evaluation_list);

        addActivity(this);
    }

    /**
     * An adapter backed by a plain list: the count is the list size and each item's id is its
     * position.
     */
    private class ShopAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<Shop> shops;

        public ShopAdapter(Context context, List<Shop> shops) {
            mInflater = LayoutInflater.from(context);
            this.shops = shops;
        }

        /**
         * Only the reference is replaced; the ListView shows the new list only after
         * notifyDataSetChanged is called.
         */
        public void setShops(List<Shop> shops) {
            this.shops = shops;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewTag tag;
            // New rows are inflated once and their child views cached in a ViewTag; recycled rows
            // reuse the cached tag and skip findViewById.
            if (convertView == null) {
                // The row is inflated without a parent, so no parent layout params are applied
                // during inflation.
                convertView = mInflater.inflate(R.layout.list_item_discount_comment, null);

                tag = new ViewTag();
                tag.shopName = (TextView) convertView.findViewById(R.id.shop_name);
                tag.shopDistance = (TextView) convertView.findViewById(R.id.shop_distance);
                tag.shopAddress = (TextView) convertView.findViewById(R.id.shop_address);
                tag.shopContainerView = convertView.findViewById(R.id.shop_box);
                tag.callView = (ImageView)convertView.findViewById(R.id.btn_call);
                convertView.setTag(tag);
            } else {
                tag = (ViewTag)convertView.getTag();
            }

            Shop nearest = shops.get(position);
            tag.shopName.setText(nearest.getName());
            // The distance is shown with the metre suffix, so 350 becomes "350米".
            tag.shopDistance.setText(nearest.getDist() + "米");
            tag.shopAddress.setText(nearest.getAddr());
            // Rows are recycled, so the bound shop is replaced on every bind; the click handlers
            // read nearest at click time and therefore act on the shop currently shown.
            tag.nearest = nearest;
            // Listeners are set again on every bind, replacing those left from the row's previous
            // shop.
            tag.setOnClickListener();
            return convertView;
        }

        /**
         * A per-row holder of the cached child views and the Shop currently bound to that row.
         */
        public class ViewTag {
            TextView shopName;
            TextView shopDistance;
            TextView shopAddress;
            View shopContainerView;
            ImageView callView;
            Shop nearest;
            public void setOnClickListener() {
                if (callView != null) {
                    callView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ nearest.getTel()));
                            startActivity(call);
                        }
                    });
                }
                if (shopContainerView != null) {
                    shopContainerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A latitude or longitude equal to 0 is treated as no location, and
                            // the click does nothing; for example, lat 0 with lng 116.4 opens no
                            // route.
                            if (nearest.getLat() != 0 && nearest.getLng() != 0) {
                                Intent intent = new Intent(SaleEvaluationActivity.this, RoutePlanActivity.class);
                                // The coordinates go to RoutePlanActivity under these two extra
                                // keys.
                                intent.putExtra("com.sportsexp.fortune.android.extra.LAT", nearest.getLat());
                                intent.putExtra("com.sportsexp.fortune.android.extra.LNG", nearest.getLng());
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }
}
