/*
 * Sends an HTTP PUT to discounts/<id>/click with no parameters and caching turned off, and reports
 * through the listener; no response fields are declared.
 */
package com.drarorex.fortune.requests;

import android.text.format.DateUtils;

import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;

public class DiscountClickRequest extends FortuneRequest<DiscountClickRequest> {

    public static final String TAG = "DiscountClickRequest";

    public DiscountClickRequest(String id, RequestListener<DiscountClickRequest> requestListener) {
        super("discounts/" + id + "/click", null, requestListener);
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
     * Overrides the method that FortuneRequest would otherwise use with PUT.
     */
    @Override
    public int getMethod() {
        return Method.PUT;
    }
}
