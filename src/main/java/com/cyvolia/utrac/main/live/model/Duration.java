package com.cyvolia.utrac.main.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * Travel time of a leg: value in seconds, text as shown to the user.
 */
public class Duration {

    @SerializedName("text")
    private String text;

    @SerializedName("value")
    private Integer value;

    public String getText() {
        return text;
    }

    public Integer getValue() {
        return value;
    }
}
