package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

/**
 * The detail of one discount (discounts/{id}): pictures, shops (nearest first), a preview of the
 * comments and of the merchant's other discounts, and their total counts. Holds Pictuer, which is not
 * Serializable, so it never goes into an Intent.
 */
public class DiscountDetail {

    @JsonProperty("pictures")
    private List<Pictuer> pictures;

    @JsonProperty("is_favorite")
    private boolean isFavorite;

    @JsonProperty("comments_count")
    private int commentsCount;

    @JsonProperty("more_discounts_count")
    private int moreDiscountsCount;

    @JsonProperty("shops")
    private List<Shop> shops;

    @JsonProperty("comments")
    private LinkedList<DiscountComment> comments;

    @JsonProperty("more_discounts")
    private List<Discount> moreDiscounts;

    public DiscountDetail() {

    }

    public List<Pictuer> getPictures() {
        return pictures;
    }

    public boolean getIs_favorite() {
        return isFavorite;
    }

    public void setIs_favorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getComments_count() {
        return commentsCount;
    }

    public void setComments_count(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getMore_discounts_count() {
        return moreDiscountsCount;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public LinkedList<DiscountComment> getComments() {
        return comments;
    }

    public List<Discount> getMore_discounts() {
        return moreDiscounts;
    }
}
