/*
 * Lists discounts, either at discounts or at a subpath of it, passing the caller's Properties
 * unchanged with caching turned off, and binds the response's data array to items as Discount
 * objects.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Discount;

import java.util.List;
import java.util.Properties;

public class DiscountRequest extends FortuneRequest<DiscountRequest> {

    public static final String TAG = "DiscountRequest";

    @JsonProperty("data")
    public List<Discount> items;

    /**
     * Plain form for the base discounts path.
     */
    public DiscountRequest(Properties properties, RequestListener<DiscountRequest> requestListener) {
        super("discounts", properties, requestListener);
        setShouldCache(false);
    }

    /**
     * path is added straight after "discounts", so it must start with "/" to form a subpath, for
     * example "/nearby" gives "discounts/nearby".
     */
    public DiscountRequest(String path,Properties properties, RequestListener<DiscountRequest> requestListener) {
        // A null path gives discountsnull, because string concatenation turns null into the text
        // null.
        super("discounts" + path, properties, requestListener);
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
