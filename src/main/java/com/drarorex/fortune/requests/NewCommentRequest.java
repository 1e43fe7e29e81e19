/*
 * POSTs to a discount's comments path and reads the created DiscountComment from the reply's
 * "data" key into item. No errors field is declared, and needCached() is not overridden, so that
 * choice rests with the base class.
 */
package com.drarorex.fortune.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.core.FortuneRequest;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.DiscountComment;

import java.util.Properties;

public class NewCommentRequest extends FortuneRequest<NewCommentRequest> {

    public static final String TAG = "NewCommentRequest";

    @JsonProperty("data")
    public DiscountComment item;

    public NewCommentRequest(String id, Properties properties, RequestListener<NewCommentRequest> listener) {
        // Unlike most siblings, the properties are forwarded to the base class along with the path
        // "discounts/<id>/comments".
        super("discounts/" + id + "/comments", properties, listener);
        setShouldCache(false);
    }

    @Override
    public long getTTL() {
        // One day in milliseconds, 86,400,000.
        return 24 * 60 * 60 * 1000;
    }

    @Override
    protected String getRequestTag() {
        return TAG;
    }


    @Override
    public int getMethod() {
        // POST, so each call submits a comment rather than reading the existing ones.
        return Method.POST;
    }
}
