/*
 * Posts to users/reset_password with no parameters and caching turned off, and binds the
 * response's errors array to errorsList for the listener to read along with the message.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

import java.util.List;

public class FindPswRequest extends FortuneRequest<FindPswRequest> {

    public static final String TAG = "FindPswRequest";

    @JsonProperty("errors")
    public List<String> errorsList;

    public FindPswRequest(RequestListener<FindPswRequest> requestListener) {
        super("users/reset_password", null, requestListener);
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

    /**
     * Returns the message field inherited from FortuneRequest, since this class declares none.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Null when the response had no errors key.
     */
    public List<String> getErrorsList() {
        return errorsList;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    protected boolean needCached() {
        return false;
    }
}
