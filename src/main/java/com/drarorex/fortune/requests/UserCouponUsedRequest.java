/*
 * Requests "user_coupons" with the caller's properties and binds "data" to a list of UserCoupon,
 * plus "message" and an "errors" list of key-to-messages maps. Its request matches
 * UserCouponUnusedRequest's, so the caller's properties decide which coupons the server returns.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.UserCoupon;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UserCouponUsedRequest extends FortuneRequest<UserCouponUsedRequest> {

    public static final String TAG = "UserCouponRequest";

    @JsonProperty("data")
    public List<UserCoupon> userCoupons;

    @JsonProperty("message")
    public String message;

    @JsonProperty("errors")
    public List<Map<String, List<String>>> errorsList;


    public UserCouponUsedRequest(Properties properties, RequestListener<UserCouponUsedRequest> listener) {
        // This call is identical to the one in UserCouponUnusedRequest; only the properties the
        // caller supplies set the two requests apart.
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
        // Returns the message field declared in this class, which Jackson fills from "message".
        return message;
    }

    public List<Map<String, List<String>>> getErrorsList() {
        return errorsList;
    }

    @Override
    protected boolean needCached() {
        // Together with setShouldCache(false), this turns off both caching switches.
        return false;
    }
}
