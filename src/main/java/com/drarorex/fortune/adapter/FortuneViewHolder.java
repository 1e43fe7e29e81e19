/*
 * Per-row cache of views plus the order's Special, kept in a row's tag by MyFortuneAdapter.
 */
package com.drarorex.fortune.adapter;

import android.widget.TextView;

import com.drarorex.fortune.models.Special;

class FortuneViewHolder {
    public Special special;
    public TextView title;
    public TextView commodityInfo;
    public TextView number;
    public TextView validity;
    public TextView payStatus;
    public TextView oldPrice;
}
