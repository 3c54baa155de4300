package com.cyvolia.utrac.main.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One route of a Directions response: its legs and the encoded line of the whole route.
 */
public class Route_ {

    @SerializedName("legs")
    private List<Leg> legs = new ArrayList<>();

    @SerializedName("overview_polyline")
    private OverviewPolyline overviewPolyline;

    public List<Leg> getLegs() {
        return legs;
    }

    public OverviewPolyline getOverviewPolyline() {
        return overviewPolyline;
    }
}
