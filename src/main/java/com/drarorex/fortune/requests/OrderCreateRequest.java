/*
 * POSTs to "special_orders" and binds the Order from the reply's "data" key to order.
 * UserOrdersRequest uses the same path but does not override getMethod.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;

import java.util.Properties;

public class OrderCreateRequest extends FortuneRequest<OrderCreateRequest> {

    public static final String TAG = "OrderCreateRequest";

    @JsonProperty("data")
    public Order order;

    public OrderCreateRequest(Properties properties, RequestListener<OrderCreateRequest> listener) {
        super("special_orders", null, listener);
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
    public int getMethod() {
        // The same "special_orders" path is used by UserOrdersRequest, which leaves the method to
        // the base class.
        return Method.POST;
    }
}
