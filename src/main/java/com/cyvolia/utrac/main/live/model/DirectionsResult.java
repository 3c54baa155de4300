package com.cyvolia.utrac.main.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a Directions response: its routes.
 */
public class DirectionsResult {

    @SerializedName("routes")
    private List<Route_> routes = new ArrayList<>();

    public List<Route_> getRoutes() {
        return routes;
    }
}
