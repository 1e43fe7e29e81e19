/*
 * Carries only the merchant's name from the name key. It is Serializable so a Discount holding it
 * can be serialized.
 */
package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The merchant a discount belongs to (Discount.merchant).
 */
public class Merchant implements Serializable {

    private static final long serialVersionUID = 2113592707441786130L;

    @JsonProperty("name")
    private String name;

    public Merchant() {

    }

    public String getName() {
        return name;
    }
}
