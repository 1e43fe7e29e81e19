/*
 * POSTs to "special_orders/<id>/use" with no properties. It binds the reply's "message" and its
 * flat string "errors" list, which getMessage() and getErrorsList() return. Caching is turned off
 * by the constructor and by needCached().
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

import java.util.List;

public class ShopCheckRequest extends FortuneRequest<ShopCheckRequest> {

    public static final String TAG = "ShopCheckRequest";

    @JsonProperty("message")
    public String message;

    @JsonProperty("errors")
    public List<String> errorsList;


    public ShopCheckRequest(String id, RequestListener<ShopCheckRequest> listener) {
        // id is placed into "special_orders/<id>/use" without encoding.
        super("special_orders/"+id+"/use", null, listener);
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
    protected boolean needCached() {
        return false;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public String getMessage() {
        // Returns the field declared in this class, which is filled from "message", rather than
        // the one in the base class.
        return message;
    }

    public List<String> getErrorsList() {
        return errorsList;
    }
}
