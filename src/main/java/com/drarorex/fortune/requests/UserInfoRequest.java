/*
 * Requests "users/<id>" with the caller's properties and binds "data" to a User, plus "message"
 * and "errors" (maps from a key to message lists). Callers read these through getMessage() and
 * getErrorsList(). It shares the path with PsdResetRequest, which overrides getMethod with PUT,
 * while this class leaves the method to the base class.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.User;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UserInfoRequest extends FortuneRequest<UserInfoRequest> {

    public static final String TAG = "UserInfoRequest";

    @JsonProperty("data")
    public User user;

    @JsonProperty("message")
    public String message;

    @JsonProperty("errors")
    public List<Map<String, List<String>>> errorsList;


    /**
     * Here id comes last, after the listener, unlike the other classes that take an id.
     */
    public UserInfoRequest(Properties properties, RequestListener<UserInfoRequest> listener ,String id) {
        // A null id yields "users/null".
        super("users/" + id, properties, listener);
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
    public String getMessage() {
        return message;
    }

    public List<Map<String, List<String>>> getErrorsList() {
        return errorsList;
    }

    @Override
    protected boolean needCached() {
        return false;
    }
}
