package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A shop (branch) of a merchant, nested in specials and discount details. Travels inside Intents
 * (the "shops" extra and Order -> Special), so it is Serializable.
 * dist is the server's distance in metres from the lat/lng sent with the request (0 when none was sent);
 * lat/lng of 0 mean the shop has no coordinates.
 */
public class Shop implements Serializable {

    /**
     * Kept fixed: a Shop is serialized into an Intent extra and read back, and both sides must
     * agree on this value.
     */
    private static final long serialVersionUID = -3171284470219338756L;

    @JsonProperty("name")
    private String name;

    @JsonProperty("addr")
    private String addr;

    @JsonProperty("tel")
    private String tel;

    @JsonProperty("dist")
    private int dist;

    @JsonProperty("lat")
    private double lat;

    @JsonProperty("lng")
    private double lng;

    // Not sent by the server: set on the client to label the shop on the map.
    private String specialTitle;

    /**
     * Jackson builds shops through this no-argument constructor and fills the annotated fields
     * directly.
     */
    public Shop() {

    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getTel() {
        return tel;
    }

    public int getDist() {
        return dist;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getSpecialTitle() {
        return specialTitle;
    }

    public void setSpecialTitle(String specialTitle) {
        this.specialTitle = specialTitle;
    }
}
