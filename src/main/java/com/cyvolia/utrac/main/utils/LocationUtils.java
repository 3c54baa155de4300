/*
 * Resolves coordinates to readable addresses, either on the device through Geocoder or through the
 * getAddressFromLocation cloud function. It also builds a logging Retrofit client for nearby place
 * searches.
 */
package com.cyvolia.utrac.main.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.cyvolia.utrac.main.live.RouteWebServices;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationUtils {

    /**
     * Builds a short address from the sublocality, street and city joined by ", ", skipping
     * missing parts; e.g. "Downtown", "Main St" and "Springfield" give "Downtown, Main St,
     * Springfield". A geocoder failure returns the empty string. Geocoder blocks, so call this off
     * the main thread.
     */
    public static String getLocalAddressFromLocation(Context context, LatLng location){

        String addressLocal = "";
        try {
            Geocoder geoCoder = new Geocoder(context, Locale.ENGLISH);
            // Up to five results are requested, but only the first is read.
            List<Address> addresses = geoCoder.getFromLocation(location.latitude, location.longitude, 5);

            if(addresses == null){
                return addressLocal;
            }

            String locality = null;
            String neighbourhood = null;
            String thoroughfare = null;

            // An empty result list throws here, which leaves all three parts null and the result
            // empty.
            try {
                thoroughfare = addresses.get(0).getThoroughfare();
                neighbourhood = addresses.get(0).getSubLocality();
                locality = addresses.get(0).getLocality();
            } catch (IndexOutOfBoundsException ignored) {
            }


            if (neighbourhood != null)
                addressLocal = addressLocal + neighbourhood;


            try {
                // Streets that are blank or contain "Unnamed Road" are left out.
                if ((addresses.size() > 0 && thoroughfare != null && !thoroughfare.equals("") && !thoroughfare.contains("Unnamed Road"))) {
                    if (addressLocal.length() > 0) {
                        addressLocal += ", ";
                    }

                    addressLocal += thoroughfare;
                }
            } catch (NullPointerException ignored) {
            }


            try {
                if (locality != null) {
                    if (addressLocal.length() > 0) {
                        addressLocal += ", ";
                    }

                    addressLocal += locality;
                }
            } catch (NullPointerException ignored) {

            }
        } catch (IOException | NullPointerException ignored) {
        }

        return addressLocal;
    }


    // 'getAddressFromLocation' on parse-server
    public static HashMap<String, Object> getAddressFromLocation(Context context, LatLng location){
        // Calls the cloud function synchronously, blocking the thread. The result is returned as
        // given, and a ParseException yields null just like an empty reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("location", new ParseGeoPoint(location.latitude, location.longitude));
        try {
            HashMap<String, Object> result = ParseCloud.callFunction("getAddressFromLocation", params);
            if (result != null){
                return result;
            }
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each call builds a new OkHttp client that logs full request and response bodies, plus a
     * Gson-backed Retrofit service rooted at the Places nearby-search path.
     */
    private static RouteWebServices routeNearbyService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor).build();

        return new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/api/place/nearbysearch/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RouteWebServices.class);
    }
}
