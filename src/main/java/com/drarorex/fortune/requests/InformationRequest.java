/*
 * Lists promotions, passing the caller's Properties through unchanged with caching turned off; the
 * response's data array is bound to infors as Information objects, the type that
 * InformationDetailRequest reads for a single item.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Information;

import java.util.List;
import java.util.Properties;

public class InformationRequest extends FortuneRequest<InformationRequest> {

    public static final String TAG = "InformationRequest";

    /**
     * Null until a response has been bound.
     */
    @JsonProperty("data")
    public List<Information> infors;

    public InformationRequest(Properties properties, RequestListener<InformationRequest> requestListener) {
        super("promotions", properties, requestListener);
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
}
