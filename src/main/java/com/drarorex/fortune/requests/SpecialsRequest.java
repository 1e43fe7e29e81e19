/*
 * Requests the "specials" list with the caller's properties and binds the "data" array to items,
 * one Special per element. The HTTP method and needCached() come from the base class, while
 * setShouldCache(false) is still applied.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Special;

import java.util.List;
import java.util.Properties;

public class SpecialsRequest extends FortuneRequest<SpecialsRequest> {

    public static final String TAG = "SpecialsRequest";

    @JsonProperty("data")
    public List<Special> items;

    public SpecialsRequest(Properties properties, RequestListener<SpecialsRequest> listener) {
        // SpecailDetailRequest uses the same base path with "/<query>" appended to fetch a single
        // item.
        super("specials", properties, listener);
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
}
