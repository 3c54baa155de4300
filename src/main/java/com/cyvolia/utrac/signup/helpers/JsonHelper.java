/*
 * Loads the country list from the app asset "countries.json". loadJSONFromAsset() reads the asset
 * into a UTF-8 string, and getCountriesWithCode() turns each array element into a CountryObject.
 */
package com.cyvolia.utrac.signup.helpers;

import android.content.Context;

import com.cyvolia.utrac.signup.objects.CountryObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    Context context;
    public JsonHelper(Context context){
        this.context=context;
    }



    public List<CountryObject> getCountriesWithCode(){
        String json=loadJSONFromAsset("countries.json");
        List <CountryObject> countryObjectList=new ArrayList<>();
        try {
            JSONArray countriesArray=new JSONArray(json);

            for (int i=0;i<countriesArray.length();i++){
                CountryObject country=new CountryObject();

                JSONObject jsonObj = countriesArray.getJSONObject(i);
                country.setName(jsonObj.getString("name"));
                // The asset's "dial_code" goes into code and its "code" into countryCodeText, so
                // the adapter's selected code is the dial code.
                country.setCode(jsonObj.getString("dial_code"));
                country.setCountryCodeText(jsonObj.getString("code"));

                countryObjectList.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countryObjectList;

    }
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // The whole asset is read in one call into a buffer sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null here tells the caller the asset could not be opened or read.
            return null;
        }
        return json;
    }


}
