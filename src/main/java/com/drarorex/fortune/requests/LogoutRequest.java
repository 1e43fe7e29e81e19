/*
 * Sends a DELETE to "users/<id>/logout" and binds the reply's "errors" array onto errorsList, each
 * element a map from a key to its list of messages. Caching is switched off twice: by
 * setShouldCache(false) in the constructor and by needCached().
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

import java.util.List;
import java.util.Map;

public class LogoutRequest extends FortuneRequest<LogoutRequest> {

    public static final String TAG = "LogoutRequest";

    @JsonProperty("errors")
    public List<Map<String, List<String>>> errorsList;


    public LogoutRequest(RequestListener<LogoutRequest> listener, String id) {
        // A null id is concatenated as the text "null", which gives "users/null/logout".
        super("users/" + id + "/logout", null, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day; the product fits in an int before
        // it is widened to long.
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
        return Method.DELETE;
    }

    @Override
    public String getMessage() {
        // Returns the message field inherited from the base class, because this class declares
        // none of its own.
        return message;
    }

    public List<Map<String, List<String>>> getErrorsList() {
        return errorsList;
    }
}
