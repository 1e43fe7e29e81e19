/*
 * POSTs to "user_coupons/ticket" with no properties. It binds the reply's "data" object to the
 * Lotto field and its "errors" array, a flat list of strings, to errors.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Lotto;

import java.util.List;

public class LottoChanceRequest extends FortuneRequest<LottoChanceRequest> {

    public static final String TAG = "LottoChanceRequest";

    /**
     * The field has the same name as its type; Jackson sets it from the "data" key, not from the
     * field name.
     */
    @JsonProperty("data")
    public Lotto Lotto;

    @JsonProperty("errors")
    public List<String> errors;


    public LottoChanceRequest(RequestListener<LottoChanceRequest> listener) {
        super("user_coupons/ticket", null, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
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

    @Override
    public int getMethod() {
        return Method.POST;
    }

}
