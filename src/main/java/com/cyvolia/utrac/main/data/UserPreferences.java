package com.cyvolia.utrac.main.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the signed-in User as Gson JSON in the private preferences file "UserPreferences".
 */
public class UserPreferences {

    private static final String PREF_NAME = "UserPreferences";
    private static final String KEY_USER = "LoggedInUser";

    public UserPreferences() {
    }

    /**
     * The stored user, or null when none is stored.
     */
    public static User getLoggedInUser(Context context) {
        String json = preferences(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void setLoggedInUser(Context context, User user) {
        preferences(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void removeLoggedInUser(Context context) {
        preferences(context).edit().remove(KEY_USER).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
