package com.cyvolia.utrac.main.helpers;

/**
 * A main shop category (id and display name), stored as Gson JSON by ConfigPreferences.
 */
public class MainCategory {

    private String id;
    private String value;

    public MainCategory(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
