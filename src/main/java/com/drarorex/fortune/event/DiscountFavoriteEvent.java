package com.drarorex.fortune.event;

import com.drarorex.fortune.requests.FavoriteRequest;

/**
 * Posted on FortuneBus.main when a page of the user's favourite discounts has loaded or failed;
 * request.items holds the DiscountFavorite list.
 */
public class DiscountFavoriteEvent {

    private final boolean success;
    /**
     * The event carries the request itself, and subscribers read the parsed page from
     * request.items.
     */
    private final FavoriteRequest request;
    private final String message;

    /**
     * @param success true when the server answered the request with success
     * @param request the request, holding the parsed answer
     * @param message what to show the user when it failed
     */
    public DiscountFavoriteEvent(boolean success, FavoriteRequest request, String message) {
        // Fields are final, so a posted event cannot change between subscribers.
        this.success = success;
        this.request = request;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public FavoriteRequest getRequest() {
        return request;
    }

    public String getMessage() {
        return message;
    }
}
