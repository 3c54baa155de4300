/*
 * Holds one destination city string that Gson maps to and from the JSON key to_city, set through
 * the constructor or setCity2 and read back through getCity2.
 */
package com.cyvolia.utrac.buyer.fragments.statesUi.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class getTripsPojo1 {

    public getTripsPojo1(String city2) {
        this.to_city = city2;
    }

    @SerializedName("to_city")
    @Expose
    private String to_city;

    public String getCity2() {
        return to_city;
    }

    public void setCity2(String to_city) {
        this.to_city = to_city;
    }
}
