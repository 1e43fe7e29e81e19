/*
 * Sends an HTTP PUT to promotions/<id>/click with no parameters, turns caching off through both
 * setShouldCache and needCached, and declares no response fields.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

public class InformationClickRequest extends FortuneRequest<InformationClickRequest> {

    public static final String TAG = "InformationClickRequest";

    public InformationClickRequest(String id,RequestListener<InformationClickRequest> requestListener) {
        // The id is joined without encoding; a null id gives promotions/null/click.
        super("promotions/" + id +"/click", null, requestListener);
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
    protected boolean needCached() {
        return false;
    }

    @Override
    public int getMethod() {
        return Method.PUT;
    }
}
