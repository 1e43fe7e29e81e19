/*
 * Loads one Special from "specials/<query>", forwards the caller's properties, and binds "data" to
 * special. getMethod and needCached() are left to the base class.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Special;

import java.util.Properties;

public class SpecailDetailRequest extends FortuneRequest<SpecailDetailRequest> {

    public static final String TAG = "SpecailDetailRequest";

    @JsonProperty("data")
    public Special special;

    public SpecailDetailRequest(String query, Properties properties, RequestListener<SpecailDetailRequest> listener) {
        // The query is appended as-is after "specials/", so a value containing "/" or "?" changes
        // the path; null gives "specials/null".
        super("specials/" + query, properties, listener);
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
