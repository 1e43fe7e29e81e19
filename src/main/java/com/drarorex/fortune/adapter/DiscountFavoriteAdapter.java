/*
 * Binds favorite discounts into rows showing each discount's title and intro, with the row's
 * modify view visible only while edit mode is on. The list and the mode are both held by reference
 * and replaced through setters, after which the caller redraws with notifyDataSetChanged.
 */
package com.drarorex.fortune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorex.fortune.R;
import com.drarorex.fortune.models.DiscountFavorite;

import java.util.List;

public class DiscountFavoriteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DiscountFavorite> favorites;
    private boolean isModify;

    public DiscountFavoriteAdapter(Context context, List<DiscountFavorite> favorites, boolean isModify) {
        this.mInflater = LayoutInflater.from(context);
        this.favorites = favorites;
        this.isModify = isModify;
    }

    public boolean isModify() {
        return isModify;
    }

    /**
     * Takes effect on the next redraw of each row.
     */
    public void setModify(boolean isModify) {
        this.isModify = isModify;
    }

    public List<DiscountFavorite> getFavorites() {
        return favorites;
    }

    /**
     * Replaces the reference only; nothing redraws until notifyDataSetChanged.
     */
    public void setFavorites(List<DiscountFavorite> favorites) {
        this.favorites = favorites;

    }

    @Override
    public int getCount() {
        return this.favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return this.favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag tag;
        // A new row is inflated once and its views are cached in a ViewTag kept as the view's tag;
        // recycled rows reuse it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_discount_more, null);

            tag = new ViewTag();
            tag.intro = (TextView) convertView.findViewById(R.id.discount_intro);
            tag.title = (TextView) convertView.findViewById(R.id.discount_title);
            tag.modify = convertView.findViewById(R.id.modify);
            tag.detail = convertView.findViewById(R.id.discount_detail_view);

            convertView.setTag(tag);
        } else {
            tag = (ViewTag) convertView.getTag();
        }

        // Set on every bind, so a recycled row follows the current mode.
        if (isModify)
            tag.modify.setVisibility(View.VISIBLE);
        else
            tag.modify.setVisibility(View.GONE);

        DiscountFavorite modle = favorites.get(position);
        tag.intro.setText(modle.getDiscount().getIntro());
        tag.title.setText(modle.getDiscount().getTitle());

        return convertView;
    }

    public class ViewTag {
        View modify;
        View detail;
        TextView intro;
        TextView title;

        public void setOnClickListener() {

        }
    }
}
