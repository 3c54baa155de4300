// Stand-in for com.crashlytics.android.Crashlytics (served only from the Fabric repository):
// keeps the user name; no crash reports are sent.
package com.crashlytics.android;

public class Crashlytics {

    private static volatile String userName;

    private Crashlytics() {
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }
}
