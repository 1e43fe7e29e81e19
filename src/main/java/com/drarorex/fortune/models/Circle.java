package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A business district (categories/districts). Shown in a spinner through ArrayAdapter, so toString()
 * gives the name. A null id is the client's "whole city" entry, which sends no district filter.
 */
public class Circle {

    @JsonProperty("id")
    private Long id;

    @JsonProperty("name")
    private String name;

    public Circle() {

    }

    public Long getId() {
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
