/*
 * Sends an HTTP DELETE to discounts/<id>/cancel_favorite with no parameters and reports back
 * through the given listener; it declares no response fields, and needCached is overridden to
 * return false.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

public class CancelFavoriteRequest extends FortuneRequest<CancelFavoriteRequest> {

    public static final String TAG = "CancelFavoriteRequest";

    public CancelFavoriteRequest(String id, RequestListener<CancelFavoriteRequest> requestListener) {
        // The id is joined without encoding, so a null id gives discounts/null/cancel_favorite.
        super("discounts/" + id + "/cancel_favorite", null, requestListener);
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
        return Method.DELETE;
    }

    @Override
    protected boolean needCached() {
        return false;
    }
}
