/*
 * POSTs to "special_orders/<id>/draw" and binds the Order returned under "data" to order. Any
 * string errors under "errors" are exposed through getErrors(). Caching is disabled both in the
 * constructor and by needCached().
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;

import java.util.List;

public class LottoSuccessRequest extends FortuneRequest<LottoSuccessRequest> {

    public static final String TAG = "LottoSuccessRequest";

    @JsonProperty("data")
    public Order order;

    @JsonProperty("errors")
    public List<String> errors;


    public LottoSuccessRequest(String id, RequestListener<LottoSuccessRequest> listener) {
        // The id becomes a path segment. Here it comes before the listener, the reverse of the
        // argument order in LogoutRequest; a null id yields "special_orders/null/draw".
        super("special_orders/" + id + "/draw", null, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // 24 h × 60 min × 60 s × 1000 ms = 86,400,000.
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


    public List<String> getErrors() {
        return errors;
    }
}
