/*
 * One searched number, holding a country code, number, name and image that all default to empty
 * strings, so a getter returns null only after a setter was given null.
 */
package com.example.object;

public class SearchHistory {
    private String countryCode = "";
    private String number = "";
    private String name = "";
    private String image = "";

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
