/*
 * Holds three image references for one picture (medium, thumbnail and large), which Jackson binds
 * from the JSON keys image_medium, image_thumb and image_large; plain getters and setters expose
 * them with no conversion.
 */
package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Pictuer {

    /**
     * Each JSON key is fixed by annotation, so renaming a field does not change the key that is
     * read.
     */
    @JsonProperty("image_medium")
    private String image_medium;
    @JsonProperty("image_thumb")
    private String image_thumb;
    @JsonProperty("image_large")
    private String image_large;

    public String getImage_medium() {
        return image_medium;
    }

    public void setImage_medium(String image_medium) {
        this.image_medium = image_medium;
    }

    public String getImage_thumb() {
        return image_thumb;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }

    public String getImage_large() {
        return image_large;
    }

    public void setImage_large(String image_large) {
        this.image_large = image_large;
    }
}
