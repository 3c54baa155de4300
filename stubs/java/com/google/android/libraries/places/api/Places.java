// Stand-in for com.google.android.libraries.places.api.Places (the Places SDK is not served by any
// registry): the client it creates answers from Android's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The Geocoder needs no API key, so unlike the real SDK this also works before initialize. */
    public static PlacesClient createClient(Context context) {
        return new GeocoderPlacesClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
