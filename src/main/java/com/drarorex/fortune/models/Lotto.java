package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The lottery ticket answered by user_coupons/ticket and user_coupons/expire_ticket: the coupon that can
 * be won and the time ("yyyy-MM-dd'T'HH:mm:ss.SSSZ") the ticket expires.
 */
public class Lotto {

    @JsonProperty("expired_at")
    private String expiredAt;

    @JsonProperty("coupon")
    private Coupon coupon;

    public Lotto() {

    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
