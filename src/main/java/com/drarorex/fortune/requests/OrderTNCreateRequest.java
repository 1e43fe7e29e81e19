package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;

import java.util.Properties;

/**
 * Pays for one special order identified by id; the updated Order comes back under "data".
 */
public class OrderTNCreateRequest extends FortuneRequest<OrderTNCreateRequest> {

    public static final String TAG = "OrderTNCreateRequest";

    @JsonProperty("data")
    public Order order;

    public OrderTNCreateRequest(String id, Properties properties, RequestListener<OrderTNCreateRequest> listener) {
        // Path becomes "special_orders/<id>/pay"; the base class receives null in place of the
        // properties argument.
        super("special_orders/" + id + "/pay", null, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // One day in milliseconds (86,400,000).
        return 24 * 60 * 60 * 1000;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }


    @Override
    public int getMethod() {
        return Method.POST;
    }
}
