/*
 * Fetches "user_coupons/current_time" and binds the ServerDate under "data" to item. It neither
 * overrides getMethod nor calls setShouldCache(false), so both are left to the base class, while
 * needCached() still returns false.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.ServerDate;

public class ServerDateRequest extends FortuneRequest<ServerDateRequest> {

    public static final String TAG = "ServerDateRequest";

    @JsonProperty("data")
    public ServerDate item;

    public ServerDateRequest(RequestListener<ServerDateRequest> listener) {
        super("user_coupons/current_time", null, listener);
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
    protected boolean needCached() {
        return false;
    }
}
