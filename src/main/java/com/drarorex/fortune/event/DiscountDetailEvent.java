package com.drarorex.fortune.event;

import com.drarorex.fortune.requests.DiscountDetailRequest;

/**
 * Posted on FortuneBus.main when the detail of a discount (discounts/{id}) has loaded or failed;
 * request.item holds the DiscountDetail.
 */
public class DiscountDetailEvent {

    private final boolean success;
    /**
     * The event carries the request itself, and subscribers read the parsed detail from
     * request.item.
     */
    private final DiscountDetailRequest request;
    private final String message;

    /**
     * @param success true when the server answered the request with success
     * @param request the request, holding the parsed answer
     * @param message what to show the user when it failed
     */
    public DiscountDetailEvent(boolean success, DiscountDetailRequest request, String message) {
        // Fields are final, so a posted event cannot change between subscribers.
        this.success = success;
        this.request = request;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public DiscountDetailRequest getRequest() {
        return request;
    }

    public String getMessage() {
        return message;
    }
}
