/*
 * Requests "coupons" with the caller's properties and binds the "data" array to items as Coupon
 * objects. Like SpecialsRequest, it relies on the base class for the method and for needCached().
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Coupon;

import java.util.List;
import java.util.Properties;

public class StarRequest extends FortuneRequest<StarRequest> {

    public static final String TAG = "StarRequest";

    @JsonProperty("data")
    public List<Coupon> items;

    public StarRequest(Properties properties, RequestListener<StarRequest> listener) {
        super("coupons", properties, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // One day, 24 * 60 * 60 * 1000 = 86,400,000 ms.
        return 24 * 60 * 60 * 1000;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }
}
