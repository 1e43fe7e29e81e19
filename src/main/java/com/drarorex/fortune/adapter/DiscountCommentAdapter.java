/*
 * Binds comments into rows showing the author's name, the text and how long ago the comment was
 * made. The age comes from the first 19 characters of created_at, parsed in the device's default
 * time zone. A day or more shows the date part, under a day shows whole hours, and under an hour
 * shows whole minutes, never below 1.
 */
package com.drarorex.fortune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorex.fortune.R;
import com.drarorex.fortune.models.DiscountComment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DiscountCommentAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DiscountComment> comments;

    public DiscountCommentAdapter(Context context, List<DiscountComment> comments) {
        this.mInflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    /**
     * Swaps only the reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setComments(List<DiscountComment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag tag;
        // Holder pattern: child views are found once per inflated row and reused through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_discount_comment, null);

            tag = new ViewTag();
            tag.userName = (TextView) convertView.findViewById(R.id.user_name);
            tag.comment = (TextView) convertView.findViewById(R.id.discount_comment);
            tag.date = (TextView) convertView.findViewById(R.id.discount_date);
            convertView.setTag(tag);
        } else {
            tag = (ViewTag) convertView.getTag();
        }

        DiscountComment model = comments.get(position);
        tag.userName.setText(model.getUser().getSafe_name());
        tag.comment.setText(model.getContent());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Keeps the date-time part and drops anything after it, such as fractions or a zone
        // offset; created_at must hold at least 19 characters.
        String substring = model.getCreated_at().substring(0, 19);
        Date date;
        try {
            date = df.parse(substring);
            // seconds elapsed since the comment was created
            long elapsed = (new Date().getTime() - date.getTime()) / 1000;
            // Traced: 90000 s gives day 1, so the first 10 characters (the date) show; 7500 s
            // gives day 0 and hour 2; 30 s gives min 0, which is shown as 1.
            long day = elapsed / 86400;
            long hour = (elapsed % 86400) / 3600;
            long min = (elapsed % 3600) / 60;

            if (day >= 1) {
                tag.date.setText(model.getCreated_at().substring(0, 10));
            } else if (hour >= 1) {
                tag.date.setText(hour + "小时前");
            } else {
                if (min == 0) {
                    min = 1;
                }

                tag.date.setText(min + "分钟前");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewTag {
        TextView userName;
        TextView comment;
        TextView date;
    }
}
