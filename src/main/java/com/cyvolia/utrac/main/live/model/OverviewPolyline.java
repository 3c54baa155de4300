package com.cyvolia.utrac.main.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The encoded polyline of a whole route.
 */
public class OverviewPolyline {

    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
