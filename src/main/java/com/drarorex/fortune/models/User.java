/*
 * Model of a user account as the server returns it: Jackson binds JSON keys to the fields, and the
 * Requestable base stores the four fields marked @DatabaseField in the user table and tracks their
 * changes. The counters and safe_name carry only JSON bindings, so they are neither stored nor
 * seen by changedValues, and they come back as defaults when the object is loaded from the
 * database.
 */
package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(
        tableName = "user"
)
public class User extends Requestable{

    /**
     * Jackson binds JSON key id here, but updateDatabaseFieldsWithPropertiesMap sends an id key to
     * the inherited serverId and leaves this field untouched.
     */
    @JsonProperty("id")
    @DatabaseField
    private Long userId;

    /**
     * A null or JSONObject.NULL token in a payload is stored as null, because this is a String
     * field.
     */
    @JsonProperty("token")
    @DatabaseField
    private String authToken;

    @JsonProperty("display_name")
    @DatabaseField
    private String displayName;

    @JsonProperty("nickname")
    @DatabaseField
    private String nickName;

    /**
     * As a primitive int, this stays 0 when the JSON key is absent.
     */
    @JsonProperty("used_coupon_count")
    private int usedCouponCount;

    @JsonProperty("unused_coupon_count")
    private int unusedCouponCount;

    @JsonProperty("safe_name")
    private String safe_name;

    @JsonProperty("discount_favorite_count")
    private int discountFavoriteCount;

    @JsonProperty("order_count")
    private int order_count;

    @JsonProperty("order_undraw_count")
    private int order_undraw_count;

    @JsonProperty("order_draw_count")
    private int order_draw_count;

    /**
     * ORMLite and Jackson create instances by reflection, which needs this no-argument
     * constructor.
     */
    public User() {

    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getUsedCouponCount() {
        return usedCouponCount;
    }

    public void setUsedCouponCount(int usedCouponCount) {
        this.usedCouponCount = usedCouponCount;
    }

    public int getUnusedCouponCount() {
        return unusedCouponCount;
    }

    public void setUnusedCouponCount(int unusedCouponCount) {
        this.unusedCouponCount = unusedCouponCount;
    }

    public String getSafe_name() {
        return safe_name;
    }

    public void setSafe_name(String safe_name) {
        this.safe_name = safe_name;
    }

    public int getDiscountFavoriteCount() {
        return discountFavoriteCount;
    }

    public void setDiscountFavoriteCount(int discountFavoriteCount) {
        this.discountFavoriteCount = discountFavoriteCount;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public int getOrder_undraw_count() {
        return order_undraw_count;
    }

    public void setOrder_undraw_count(int order_undraw_count) {
        this.order_undraw_count = order_undraw_count;
    }

    public int getOrder_draw_count() {
        return order_draw_count;
    }

    public void setOrder_draw_count(int order_draw_count) {
        this.order_draw_count = order_draw_count;
    }
}
