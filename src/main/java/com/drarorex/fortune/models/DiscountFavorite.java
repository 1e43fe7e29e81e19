package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A discount the user has marked as favourite (discounts/my).
 */
public class DiscountFavorite implements Serializable {

    private static final long serialVersionUID = 7870327420745162207L;

    @JsonProperty("discount")
    private Discount discount;

    public DiscountFavorite() {

    }

    public Discount getDiscount() {
        return discount;
    }
}
