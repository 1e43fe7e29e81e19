package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A category of discounts and specials (categories). Shown in a spinner through ArrayAdapter, so
 * toString() gives the name. id 0 is the client's "all" entry, which sends no category filter.
 */
public class Category {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    public Category() {

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
