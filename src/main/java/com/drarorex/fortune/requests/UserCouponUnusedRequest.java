/*
 * Requests "user_coupons" with the caller's properties and binds "data" to a list of UserCoupon,
 * plus "message" and an "errors" list of key-to-messages maps. UserCouponUsedRequest sends the
 * same path in the same way, so which coupons come back depends only on the properties each caller
 * passes.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.UserCoupon;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UserCouponUnusedRequest extends FortuneRequest<UserCouponUnusedRequest> {

    public static final String TAG = "UserCouponUnusedRequest";

    @JsonProperty("data")
    public List<UserCoupon> userCoupons;

    @JsonProperty("message")
    public String message;

    @JsonProperty("errors")
    public List<Map<String, List<String>>> errorsList;


    public UserCouponUnusedRequest(Properties properties, RequestListener<UserCouponUnusedRequest> listener) {
        // A null properties object is passed through unchanged; this class adds no filter of its
        // own.
        super("user_coupons", properties, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // One day, 86,400,000 ms.
        return 24 * 60 * 60 * 1000;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }

    @Override
    public String getMessage() {
        // Returns the message field declared in this class, filled from "message", which hides the
        // one in the base class.
        return message;
    }

    public List<Map<String, List<String>>> getErrorsList() {
        return errorsList;
    }

    @Override
    protected boolean needCached() {
        // Disables caching again, alongside setShouldCache(false) in the constructor.
        return false;
    }
}
