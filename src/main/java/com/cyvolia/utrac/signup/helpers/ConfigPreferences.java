/*
 * Reads and writes settings in one private SharedPreferences file named "ServerConfigs". Getters
 * take the SharedPreferences from getPreferences(), and setters only stage values on an Editor
 * from getPreferencesEditor(). Nothing reaches storage until that same Editor is passed to save().
 * Lists of categories, fees and delivery times are stored as JSON strings built with Gson.
 */
package com.cyvolia.utrac.signup.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolia.utrac.main.helpers.DeliveryTime;
import com.cyvolia.utrac.main.helpers.Fee;
import com.cyvolia.utrac.main.helpers.MainCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConfigPreferences {


    private static final String PREF_NAME = "ServerConfigs";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new Editor; values staged on one are written only when that same Editor
     * is given to save().
     */
    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE).edit();
    }

    public static void save(SharedPreferences.Editor pass) {
        // commit() writes synchronously on the calling thread and returns once the write is done,
        // rather than queuing it.
        pass.commit();
    }

    public static String getString(SharedPreferences preferenceStore,
                                   String key) {
        // A missing key gives null; the boolean and int getters return false and 0 instead, so a
        // missing key cannot be told apart from a stored false or 0.
        return preferenceStore.getString(key, null);
    }

    public static void setString(SharedPreferences.Editor preferenceStore,
                                 String key, String value) {

        preferenceStore.putString(key, value);

    }

    public static boolean getBoolean(SharedPreferences preferenceStore,
                                     String key) {
        return preferenceStore.getBoolean(key, false);
    }

    public static void setBoolean(SharedPreferences.Editor preferenceStore,
                                  String key, Boolean value) {
        preferenceStore.putBoolean(key, value);
    }


    public static int getInt(SharedPreferences preferenceStore,
                             String key) {
        return preferenceStore.getInt(key, 0);
    }

    public static void setInt(SharedPreferences.Editor preferenceStore,
                              String key, int value) {
        preferenceStore.putInt(key, value);
    }


    public static ArrayList<MainCategory> getMainCategories(SharedPreferences preferenceStore, String key) {
        ArrayList arrayItems = null;
        String serializedObject = preferenceStore.getString(key, null);
        if (serializedObject != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type, so Gson builds MainCategory
            // objects instead of generic maps.
            Type type = new TypeToken<ArrayList<MainCategory>>() {
            }.getType();
            arrayItems = gson.fromJson(serializedObject, type);
        }

        // Null when the key was never set; a stored empty list "[]" comes back as an empty list.
        return arrayItems;
    }

    public static void setMainCategories(SharedPreferences.Editor preferenceStore, String key, ArrayList<MainCategory> arrayList) {
        Gson gson = new Gson();
        String serializedObject = gson.toJson(arrayList);
        // Overwrites any earlier value under the key, once save() commits the Editor.
        preferenceStore.putString(key, serializedObject);
    }


    /**
     * Same scheme as getMainCategories, with Fee as the element type.
     */
    public static ArrayList<Fee> getFees(SharedPreferences preferenceStore, String key) {
        ArrayList arrayItems = null;
        String serializedObject = preferenceStore.getString(key, null);
        if (serializedObject != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Fee>>() {
            }.getType();
            arrayItems = gson.fromJson(serializedObject, type);
        }

        return arrayItems;
    }

    public static void setFees(SharedPreferences.Editor preferenceStore, String key, ArrayList<Fee> arrayList) {
        Gson gson = new Gson();
        String serializedObject = gson.toJson(arrayList);
        preferenceStore.putString(key, serializedObject);
    }

    /**
     * Same scheme as getMainCategories, with DeliveryTime as the element type.
     */
    public static ArrayList<DeliveryTime> getDeliveryTimes(SharedPreferences preferenceStore, String key) {
        ArrayList arrayItems = null;
        String serializedObject = preferenceStore.getString(key, null);
        if (serializedObject != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<DeliveryTime>>() {
            }.getType();
            arrayItems = gson.fromJson(serializedObject, type);
        }

        return arrayItems;
    }

    public static void setDeliveryTimes(SharedPreferences.Editor preferenceStore, String key, ArrayList<DeliveryTime> arrayList) {
        Gson gson = new Gson();
        String serializedObject = gson.toJson(arrayList);
        preferenceStore.putString(key, serializedObject);
    }

}
