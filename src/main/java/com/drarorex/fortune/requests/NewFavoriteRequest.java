/*
 * Sends a PUT to a discount's favorite path. No response fields are declared, so nothing from the
 * reply body is bound onto this object.
 */
package com.drarorex.fortune.requests;

import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

public class NewFavoriteRequest extends FortuneRequest<NewFavoriteRequest> {

    public static final String TAG = "NewFavoriteRequest";

    public NewFavoriteRequest(String id, RequestListener<NewFavoriteRequest> listener) {
        // The id argument is a path segment, giving "discounts/<id>/favorite".
        super("discounts/" + id + "/favorite", null, listener);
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
        // Caching is disabled here and also by setShouldCache(false) in the constructor.
        return false;
    }

    @Override
    public int getMethod() {
        return Method.PUT;
    }

}
