package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's clock (user_coupons/current_time): its current time as a
 * "yyyy-MM-dd'T'HH:mm:ss.SSSZ" timestamp and as seconds since 1970.
 */
public class ServerDate {

    @JsonProperty("current_time")
    private String currentTime;

    @JsonProperty("timestamp")
    private long timestamp;

    public ServerDate() {

    }

    public String getCurrentTime() {
        return currentTime;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
