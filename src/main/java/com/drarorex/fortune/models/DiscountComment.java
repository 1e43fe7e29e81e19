package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user's comment on a discount (discounts/{id}/comments). created_at is the server timestamp
 * "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; user carries at least the author's safe_name.
 */
public class DiscountComment {

    @JsonProperty("user")
    private User user;

    @JsonProperty("content")
    private String content;

    @JsonProperty("created_at")
    private String createdAt;

    public DiscountComment() {

    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return createdAt;
    }
}
