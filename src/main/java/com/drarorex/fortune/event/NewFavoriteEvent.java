package com.drarorex.fortune.event;

/**
 * Posted on FortuneBus.main when marking a discount as favourite has succeeded or failed.
 */
public class NewFavoriteEvent {

    /**
     * Both fields are set once in the constructor. Subscribers read message only when success is
     * false.
     */
    private final boolean success;
    private final String message;

    /**
     * @param success true when the server answered the request with success
     * @param message what to show the user when it failed
     */
    public NewFavoriteEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
