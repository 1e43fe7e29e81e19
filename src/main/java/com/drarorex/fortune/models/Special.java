package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A star voucher offer ("福星") on sale for a day; nested in orders and passed to the detail screen, so
 * it is Serializable, and so are its shops. Prices are the strings the server formats ("30.00"); the
 * validity dates are plain "yyyy-MM-dd" and start_time is the time of day the sale opens ("10:00").
 */
public class Special implements Serializable {

    /**
     * Kept fixed: a Special is serialized into Intent extras, together with its shops, and must
     * read back with the same value.
     */
    private static final long serialVersionUID = 4708195938611270347L;

    /**
     * Boxed, so a special sent without an id reads as null rather than 0.
     */
    @JsonProperty("id")
    private Long id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("content")
    private String content;

    @JsonProperty("note")
    private String note;

    @JsonProperty("current_price")
    private String currentPrice;

    @JsonProperty("original_price")
    private String originalPrice;

    @JsonProperty("image_iphone")
    private String imageIphone;

    @JsonProperty("image_original")
    private String imageOriginal;

    @JsonProperty("start_time")
    private String startTime;

    /**
     * A primitive, so an absent available_quantity reads as 0.
     */
    @JsonProperty("available_quantity")
    private int availableQuantity;

    @JsonProperty("start_validity")
    private String startValidity;

    @JsonProperty("end_validity")
    private String endValidity;

    @JsonProperty("shops")
    private List<Shop> shops;

    /**
     * Used by Jackson, which then fills the annotated fields.
     */
    public Special() {

    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getImageIphone() {
        return imageIphone;
    }

    public String getImageOriginal() {
        return imageOriginal;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public String getStartValidity() {
        return startValidity;
    }

    public String getEndValidity() {
        return endValidity;
    }

    /**
     * Never null: a special the server sent without shops has an empty list.
     */
    public List<Shop> getShops() {
        // Created once and stored, so shops added to the returned list stay on this special and
        // later calls return the same list.
        if (shops == null) {
            shops = new ArrayList<Shop>();
        }
        return shops;
    }
}
