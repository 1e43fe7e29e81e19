/*
 * Requests the list at categories/districts with no parameters and caching turned off, and binds
 * the response's data array to a list of Circle objects that the listener can read.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Circle;

import java.util.List;

public class CategoryCircleRequest extends FortuneRequest<CategoryCircleRequest> {

    public static final String TAG = "CategoryCircleRequest";

    @JsonProperty("data")
    public List<Circle> items;

    public CategoryCircleRequest(RequestListener<CategoryCircleRequest> requestListener) {
        super("categories/districts", null, requestListener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // DAY_IN_MILLIS is 86,400,000 milliseconds, one day.
        return DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }
}
