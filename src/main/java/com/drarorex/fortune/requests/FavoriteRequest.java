/*
 * Fetches the favorites at discounts/my with the caller's Properties and binds the response's data
 * array to items as DiscountFavorite objects.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.DiscountFavorite;

import java.util.List;
import java.util.Properties;

public class FavoriteRequest extends FortuneRequest<FavoriteRequest> {

    public static final String TAG = "FavoriteRequest";

    @JsonProperty("data")
    public List<DiscountFavorite> items;

    public FavoriteRequest(Properties properties, RequestListener<FavoriteRequest> requestListener) {
        // Unlike most requests here, setShouldCache is not called; only needCached below is
        // overridden to return false.
        super("discounts/my", properties, requestListener);
    }

    @Override
    public long getTTL() {
        return DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }

    @Override
    protected boolean needCached() {
        return false;
    }
}
