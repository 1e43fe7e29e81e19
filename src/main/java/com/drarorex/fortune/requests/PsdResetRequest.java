/*
 * Sends a PUT to "users/<id>" and binds the reply's "message" string and its "errors" list of
 * key-to-messages maps. Callers read them back through getMessage() and getErrorsList(). Caching
 * is disabled both in the constructor and by needCached().
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

import java.util.List;
import java.util.Map;

public class PsdResetRequest extends FortuneRequest<PsdResetRequest> {

    public static final String TAG = "PsdResetRequest";

    @JsonProperty("message")
    public String message;

    @JsonProperty("errors")
    public List<Map<String, List<String>>> errorsList;


    public PsdResetRequest(RequestListener<PsdResetRequest> listener, String id) {
        // UserInfoRequest uses the same "users/<id>" path; this class differs by using PUT and by
        // passing no properties. A null id yields "users/null".
        super("users/" + id, null, listener);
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
        return Method.PUT;
    }

    @Override
    public String getMessage() {
        // Returns the message field declared in this class, which Jackson fills from "message".
        // That field hides the message field of the base class, which LogoutRequest reads.
        return message;
    }

    public List<Map<String, List<String>>> getErrorsList() {
        return errorsList;
    }
}
