/*
 * Holds one discount as Jackson fills it from the JSON keys named on its fields, with the nested
 * merchant object read into Merchant. All values are read-only after parsing, and dates stay
 * strings for the screens to format.
 */
package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A merchant's discount ("特惠") as listed by discounts, discounts/my and a detail's more_discounts.
 * Passed between screens in Intents, so it and its merchant are Serializable.
 * created_at is a "yyyy-MM-dd'T'HH:mm:ss..." timestamp; start_date/end_date are plain "yyyy-MM-dd".
 */
public class Discount implements Serializable {

    /**
     * A fixed id keeps discounts in Intents readable across compatible changes to the fields.
     */
    private static final long serialVersionUID = -1539471693958233016L;

    @JsonProperty("id")
    private String id;

    @JsonProperty("merchant_id")
    private String merchantId;

    @JsonProperty("merchant")
    private Merchant merchant;

    @JsonProperty("title")
    private String title;

    @JsonProperty("intro")
    private String intro;

    @JsonProperty("content")
    private String content;

    @JsonProperty("start_date")
    private String startDate;

    @JsonProperty("end_date")
    private String endDate;

    @JsonProperty("created_at")
    private String createdAt;

    /**
     * A missing clicks key leaves the primitive at 0.
     */
    @JsonProperty("clicks")
    private int clicks;

    @JsonProperty("image_thumb")
    private String imageThumb;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the annotated
     * fields.
     */
    public Discount() {

    }

    public String getId() {
        return id;
    }

    /**
     * The getter names follow the JSON keys while the fields use camel case. The key on each field
     * decides how JSON is read.
     */
    public String getMerchant_id() {
        return merchantId;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getContent() {
        return content;
    }

    public String getStart_date() {
        return startDate;
    }

    public String getEnd_date() {
        return endDate;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public int getClicks() {
        return clicks;
    }

    public String getImage_thumb() {
        return imageThumb;
    }
}
