package com.cyvolia.utrac.main.helpers;

/**
 * A named fee from the server config, stored as Gson JSON by ConfigPreferences.
 */
public class Fee {

    private String key;
    private double value;

    public Fee(String key, double value) {
        this.key = key;
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
