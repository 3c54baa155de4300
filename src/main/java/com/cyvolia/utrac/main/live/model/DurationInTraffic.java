package com.cyvolia.utrac.main.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * Travel time of a leg with current traffic.
 */
public class DurationInTraffic {

    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
