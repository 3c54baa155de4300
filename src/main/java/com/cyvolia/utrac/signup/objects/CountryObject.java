package com.cyvolia.utrac.signup.objects;

/**
 * A country of the phone-number picker: name, dial code, ISO code, and whether it was picked.
 */
public class CountryObject {

    private String name;
    private String code;
    private String countryCodeText;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryCodeText(String countryCodeText) {
        this.countryCodeText = countryCodeText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
