package com.drarorex.fortune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorex.fortune.R;
import com.drarorex.fortune.models.Discount;

import java.util.List;

/**
 * Rows of a merchant's other discounts (title and intro). Rows leave clicks to the list, whose
 * item click listener opens the discount.
 */
public class DiscountMoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Discount> discounts;

	public DiscountMoreAdapter(Context context, List<Discount> discounts) {
		this.mInflater = LayoutInflater.from(context);
		this.discounts = discounts;
	}

	public void setDiscounts(List<Discount> discounts) {
		this.discounts = discounts;
	}

	@Override
	public int getCount() {
		// A null list shows as no rows, so the adapter can be built or reset with null.
		return discounts == null ? 0 : discounts.size();
	}

	@Override
	public Object getItem(int position) {
		return discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across setDiscounts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowTag tag;
		// Only a new row is inflated and looked up; a recycled row reuses the views held in its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_discount_more, parent, false);

			tag = new RowTag();
			tag.intro = (TextView) convertView.findViewById(R.id.discount_intro);
			tag.title = (TextView) convertView.findViewById(R.id.discount_title);

			// The row shares its layout with the favorites list, whose cancel button the layout
			// hides; the detail area must not take the touch from the list's item click.
			View detail = convertView.findViewById(R.id.discount_detail_view);
			if (detail != null) {
				detail.setClickable(false);
				detail.setFocusable(false);
			}

			// The else branch casts getTag, so every row inflated here must carry a RowTag.
			convertView.setTag(tag);
		} else {
			tag = (RowTag) convertView.getTag();
		}

		Discount discount = discounts.get(position);
		tag.title.setText(discount.getTitle());
		tag.intro.setText(discount.getIntro());

		return convertView;
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row.
	 */
	private static class RowTag {
		TextView title;
		TextView intro;
	}
}
