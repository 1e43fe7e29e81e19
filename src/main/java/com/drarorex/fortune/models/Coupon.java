/*
 * Holds one coupon as Jackson reads it from the server's JSON. Each field is bound by its
 * @JsonProperty key, and there are only getters, so a coupon stays as parsed.
 */
package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A reward coupon ("福星优惠券"); prices as the server formats them, validity dates "yyyy-MM-dd".
 */
public class Coupon implements Serializable {

    /**
     * Kept fixed so that stored or passed coupons still deserialize after compatible field
     * changes; a mismatch makes reading them fail.
     */
    private static final long serialVersionUID = -4410998003906315442L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("current_price")
    private String currentPrice;

    @JsonProperty("original_price")
    private String originalPrice;

    @JsonProperty("start_validity")
    private String startValidity;

    @JsonProperty("end_validity")
    private String endValidity;

    /**
     * The picture's address, kept as a plain string with nothing parsed here.
     */
    @JsonProperty("image_original")
    private String imageOriginal;

    public Coupon() {

    }

    public String getTitle() {
        return title;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getStartValidity() {
        return startValidity;
    }

    public String getEndValidity() {
        return endValidity;
    }

    public String getImageOriginal() {
        return imageOriginal;
    }
}
