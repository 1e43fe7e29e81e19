package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A theme ("专题") grouping promotions; its image is the banner of the subject screen.
 */
public class Subject implements Serializable {

    private static final long serialVersionUID = -8224706203551931095L;

    /**
     * Boxed: a subject sent without an id reads as null.
     */
    @JsonProperty("id")
    private Long id;

    @JsonProperty("image")
    private String image;

    /**
     * For Jackson, which sets the annotated fields.
     */
    public Subject() {

    }

    public Long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
