/*
 * getInsrtance compares the name against two countries without regard to case and otherwise falls
 * back to the no-argument constructor, whose values are the Jordan ones. Every call builds a new
 * profile.
 */
package com.cyvolia.utrac.main.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the country the app serves ("jordan", "palestine" or "turkey"): name, currency,
 * ISO code, dial codes and the default map centre. An unknown or missing country gives Jordan.
 */
public class CountryProfile {

    private String name;
    private String currency;
    private String countryISO;
    private List<PhoneKey> phoneKey = new ArrayList<>();
    private double firstLat;
    private double firstLng;

    public CountryProfile() {
        // Default values; getInsrtance also lands here for a null country, because
        // equalsIgnoreCase on a constant returns false for null.
        this("Jordan", "JD", "JO", new String[]{"+962"}, 31.9539, 35.9106);
    }

    private CountryProfile(String name, String currency, String countryISO, String[] codes,
                           double firstLat, double firstLng) {
        this.name = name;
        this.currency = currency;
        this.countryISO = countryISO;
        // Each dial code becomes its own PhoneKey, kept in the given order; Palestine gets two.
        for (String code : codes) {
            phoneKey.add(new PhoneKey(code));
        }
        this.firstLat = firstLat;
        this.firstLng = firstLng;
    }

    public static CountryProfile getInsrtance(Context context, String country) {
        // "Palestine" and "PALESTINE" match alike; any other spelling falls through to the next
        // check or to the default.
        if ("palestine".equalsIgnoreCase(country)) {
            return new CountryProfile("Palestine", "ILS", "PS", new String[]{"+970", "+972"}, 31.9038, 35.2034);
        }
        if ("turkey".equalsIgnoreCase(country)) {
            return new CountryProfile("Turkey", "TRY", "TR", new String[]{"+90"}, 41.0082, 28.9784);
        }
        return new CountryProfile();
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public List<PhoneKey> getPhoneKey() {
        return phoneKey;
    }

    public double getFirstLat() {
        return firstLat;
    }

    public double getFirstLng() {
        return firstLng;
    }
}
