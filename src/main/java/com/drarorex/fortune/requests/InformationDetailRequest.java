/*
 * Fetches one promotion at promotions/<id> with no parameters and caching turned off, and binds
 * the response's data object to infor as an Information.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Information;

public class InformationDetailRequest extends FortuneRequest<InformationDetailRequest> {

    public static final String TAG = "InformationDetailRequest";

    @JsonProperty("data")
    public Information infor;

    public InformationDetailRequest(String id, RequestListener<InformationDetailRequest> requestListener) {
        // The same promotions/<id> path that InformationClickRequest extends with /click; for id 5
        // it is promotions/5.
        super("promotions/" + id, null, requestListener);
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
