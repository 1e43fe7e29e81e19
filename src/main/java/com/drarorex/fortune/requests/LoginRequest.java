/*
 * Posts to users/login with no parameters and caching turned off, and binds three parts of the
 * response: data as the User, errors as a list of strings and message as text.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.User;

import java.util.List;

public class LoginRequest extends FortuneRequest<LoginRequest> {
    public static final String TAG = "LoginRequest";

    @JsonProperty("data")
    public User user;

    @JsonProperty("errors")
    public List<String> errorsList;

    /**
     * Declaring message here hides any field of the same name in FortuneRequest, so getMessage
     * below returns the value bound from this response's message key.
     */
    @JsonProperty("message")
    public String message;

    public LoginRequest(RequestListener<LoginRequest> requestListener) {
        super("users/login", null, requestListener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        return DateUtils.DAY_IN_MILLIS;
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

    @Override
    protected boolean needCached() {
        return false;
    }
}
