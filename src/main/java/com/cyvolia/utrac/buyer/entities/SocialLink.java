package com.cyvolia.utrac.buyer.entities;

/**
 * A social network link of a place: the network's name and the URL.
 */
public class SocialLink {

    private final String key;
    private final String value;

    public SocialLink(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
