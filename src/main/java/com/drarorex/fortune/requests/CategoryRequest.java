/*
 * Fetches categories with no parameters and caching turned off; the response's data array is bound
 * to items as Category objects.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Category;

import java.util.List;

public class CategoryRequest extends FortuneRequest<CategoryRequest> {

    public static final String TAG = "CategoryRequest";

    /**
     * Null until a response has been bound, so callers need to check it before use.
     */
    @JsonProperty("data")
    public List<Category> items;

    public CategoryRequest(RequestListener<CategoryRequest> requestListener) {
        super("categories", null, requestListener);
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
