package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A promotion ("资讯") from promotions. One that belongs to a subject (subject != null) opens the subject
 * screen; the others open the detail. start_date is shown as sent ("yyyy-MM-dd").
 */
public class Information implements Serializable {

    private static final long serialVersionUID = 3362051950842458417L;

    @JsonProperty("id")
    private String id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("intro")
    private String intro;

    @JsonProperty("content")
    private String content;

    @JsonProperty("start_date")
    private String startDate;

    @JsonProperty("clicks")
    private Integer clicks;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("subject")
    private Subject subject;

    public Information() {

    }

    public String getId() {
        return id;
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

    public String getStartDate() {
        return startDate;
    }

    /**
     * Never null: a promotion nobody has viewed yet has 0 clicks.
     */
    public Integer getClicks() {
        return clicks == null ? Integer.valueOf(0) : clicks;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Subject getSubject() {
        return subject;
    }
}
