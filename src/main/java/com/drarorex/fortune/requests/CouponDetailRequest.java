/*
 * Fetches one coupon at coupons/<id>, passing the caller's Properties to FortuneRequest unchanged
 * with caching turned off; the response's data object is bound to coupon.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Coupon;

import java.util.Properties;

public class CouponDetailRequest extends FortuneRequest<CouponDetailRequest> {

    public static final String TAG = "CouponDetailRequest";

    @JsonProperty("data")
    public Coupon coupon;

    public CouponDetailRequest(String id, Properties properties, RequestListener<CouponDetailRequest> requestListener) {
        // The id is appended as it is: an id of 42 gives coupons/42, and a null id gives
        // coupons/null.
        super("coupons/" + id, properties, requestListener);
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
