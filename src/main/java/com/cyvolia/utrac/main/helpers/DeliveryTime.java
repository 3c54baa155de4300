package com.cyvolia.utrac.main.helpers;

/**
 * A named delivery time from the server config, stored as Gson JSON by ConfigPreferences.
 */
public class DeliveryTime {

    private String key;
    private int value;

    public DeliveryTime(String key, int value) {
        this.key = key;
        this.value = value;
    }
}
