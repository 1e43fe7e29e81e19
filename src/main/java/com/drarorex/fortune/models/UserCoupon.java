/*
 * Holds one coupon the user owns, as Jackson fills it from the JSON keys through the no-argument
 * constructor; only the getters expose the fields afterwards.
 */
package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A coupon owned by the user (user_coupons). status: 0 unused, 1 used (used_at set), 2 redeemed.
 */
public class UserCoupon implements Serializable {

    private static final long serialVersionUID = 5193468231357286934L;

    @JsonProperty("no")
    private String no;

    @JsonProperty("status")
    private Integer status;

    @JsonProperty("used_at")
    private String usedAt;

    @JsonProperty("coupon")
    private Coupon coupon;

    public UserCoupon() {

    }

    public String getNo() {
        return no;
    }

    /**
     * Boxed, so null when the server sent no status, which is distinct from 0 for unused; check
     * for null before unboxing or comparing.
     */
    public Integer getStatus() {
        return status;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
