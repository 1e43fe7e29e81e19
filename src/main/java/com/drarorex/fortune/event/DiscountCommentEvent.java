package com.drarorex.fortune.event;

import com.drarorex.fortune.requests.DiscountCommentRequest;

/**
 * Posted on FortuneBus.main when a page of a discount's comments has loaded or failed;
 * request.items holds the DiscountComment list.
 */
public class DiscountCommentEvent {

    private final boolean success;
    /**
     * The event carries the request itself, and subscribers read the parsed page from
     * request.items.
     */
    private final DiscountCommentRequest request;
    private final String message;

    /**
     * @param success true when the server answered the request with success
     * @param request the request, holding the parsed answer
     * @param message what to show the user when it failed
     */
    public DiscountCommentEvent(boolean success, DiscountCommentRequest request, String message) {
        // Fields are final, so a posted event cannot change between subscribers.
        this.success = success;
        this.request = request;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public DiscountCommentRequest getRequest() {
        return request;
    }

    public String getMessage() {
        return message;
    }
}
