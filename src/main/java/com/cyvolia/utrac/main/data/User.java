/*
 * getInstance lazily fills one static User, first from the copy UserPreferences stored and
 * otherwise with an empty User, so it does not return null once App.onCreate has run. setInstance
 * only swaps the object in memory and does not store it.
 */
package com.cyvolia.utrac.main.data;

import com.cyvolia.utrac.main.App;

/**
 * The signed-in user as the app keeps it: one process-wide instance, stored by UserPreferences.
 */
public class User {

    /**
     * Shared across the process; null until the first read, or after setInstance(null), which
     * makes the next getInstance load the stored user again.
     */
    private static User instance;

    private String nickname;
    private String userPic;
    private String num;
    private String username;
    private String password;
    private String userType;
    private String country;
    private String countryCode;
    private boolean verified;

    public static User getInstance() {
        // Reading the stored copy needs the Context from App.getInstance, which is set only in
        // App.onCreate.
        if (instance == null) {
            // a fresh process starts from the stored user
            instance = UserPreferences.getLoggedInUser(App.getInstance());
        }
        if (instance == null) {
            // With no stored user, the result is an empty one with null strings and verified
            // false.
            instance = new User();
        }
        return instance;
    }

    public static void setInstance(User user) {
        instance = user;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Fields that have setters but no getters still round-trip through Gson, which reads and
     * writes the fields themselves.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
