/*
 * POSTs to "user_coupons/expire_ticket" with no properties and reads back a Lotto under "data" and
 * a list of plain string errors. It matches LottoChanceRequest in every member except its path,
 * its tag and its own type parameter.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Lotto;

import java.util.List;

public class LottoFailedRequest extends FortuneRequest<LottoFailedRequest> {

    public static final String TAG = "LottoFailedRequest";

    @JsonProperty("data")
    public Lotto Lotto;

    @JsonProperty("errors")
    public List<String> errors;


    public LottoFailedRequest(RequestListener<LottoFailedRequest> listener) {
        super("user_coupons/expire_ticket", null, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // One day in milliseconds, 86,400,000.
        return 24 * 60 * 60 * 1000;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }

    @Override
    protected boolean needCached() {
        // Returning false here, together with setShouldCache(false) in the constructor, turns off
        // both caching switches that the base class exposes.
        return false;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
