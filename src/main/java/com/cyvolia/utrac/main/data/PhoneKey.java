package com.cyvolia.utrac.main.data;

/**
 * A dial code of a country, such as "+962".
 */
public class PhoneKey {

    private final String code;

    public PhoneKey(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
