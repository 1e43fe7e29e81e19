/*
 * Fetches the comments of one discount at discounts/<id>/comments, passing the caller's Properties
 * through unchanged with caching turned off, and binds the response's data array to items as
 * DiscountComment objects.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.DiscountComment;

import java.util.List;
import java.util.Properties;

public class DiscountCommentRequest extends FortuneRequest<DiscountCommentRequest> {

    public static final String TAG = "DiscountCommentRequest";

    @JsonProperty("data")
    public List<DiscountComment> items;

    public DiscountCommentRequest(String id, Properties properties, RequestListener<DiscountCommentRequest> requestListener) {
        // For id 7 the path is discounts/7/comments; the id is not encoded.
        super("discounts/" + id + "/comments", properties, requestListener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        return DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }
}
