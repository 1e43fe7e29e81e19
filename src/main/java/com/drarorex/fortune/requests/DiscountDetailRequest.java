/*
 * Fetches one discount at discounts/<id> with the caller's Properties and caching turned off; the
 * response's data object is bound to item as a DiscountDetail.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.DiscountDetail;

import java.util.Properties;

public class DiscountDetailRequest extends FortuneRequest<DiscountDetailRequest> {

    public static final String TAG = "DiscountDetailRequest";

    /**
     * Null until a response has been bound.
     */
    @JsonProperty("data")
    public DiscountDetail item;

    public DiscountDetailRequest(String id, Properties properties, RequestListener<DiscountDetailRequest> requestListener) {
        super("discounts/" + id, properties, requestListener);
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
