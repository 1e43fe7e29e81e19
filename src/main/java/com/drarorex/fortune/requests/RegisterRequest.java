/*
 * POSTs to "users" and binds "data" to a User, "message" to message and "errors" to a flat list of
 * strings. needCached() is not overridden, so that choice stays with the base class, while
 * setShouldCache(false) is still applied.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.User;

import java.util.List;

public class RegisterRequest extends FortuneRequest<RegisterRequest> {

    public static final String TAG = "RegisterRequest";

    @JsonProperty("message")
    public String message;

    /**
     * PsdResetRequest and UserInfoRequest read "errors" as maps from a key to message lists, but
     * this class expects a plain list of strings. A reply in the map shape would not deserialize
     * into this type.
     */
    @JsonProperty("errors")
    public List<String> errorsList;

    @JsonProperty("data")
    public User user;

    public RegisterRequest(RequestListener<RegisterRequest> listener) {
        super("users", null, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // 86,400,000 ms, which is one day.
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

    @Override
    public String getMessage() {
        return message;
    }

    public List<String> getErrorsList() {
        return errorsList;
    }
}
