/*
 * Requests "special_orders" with the caller's properties and binds the "data" array to orders,
 * which is declared as a concrete ArrayList of Order. The method and needCached() are left to the
 * base class.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Order;

import java.util.ArrayList;
import java.util.Properties;

public class UserOrdersRequest extends FortuneRequest<UserOrdersRequest> {

    public static final String TAG = "UserOrdersRequest";

    @JsonProperty("data")
    public ArrayList<Order> orders;


    public UserOrdersRequest(Properties properties, RequestListener<UserOrdersRequest> listener) {
        // OrderCreateRequest uses the same path but overrides getMethod with POST.
        super("special_orders", properties, listener);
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

}
