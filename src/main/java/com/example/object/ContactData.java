/*
 * A contact record holding a name, a number split into a national number and a country code, place
 * details, a photo id and coordinates. Identity is the number plus the country code only: equals
 * and hashCode ignore every other field. Two records for one number with different names are
 * therefore equal, and that is how List.indexOf matches a call-log entry to a saved contact.
 */
package com.example.object;

import java.io.Serializable;

public class ContactData implements Serializable {
    public static final String API_SEARCHED_CONTACT = "searched_contact";

    private String name = "";
    private String phonenumber = "";
    private String countryCode = "";
    private String flag = "";
    private String email = "";
    private String photoId = "";
    private String simname = "";
    private String state = "";
    private String country = "";
    private String location = "";
    private String time = "";
    private String contactID = "";
    /**
     * Coordinates default to 0.0 when never set.
     */
    private double lat;
    private double longi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getSimname() {
        return simname;
    }

    public void setSimname(String simname) {
        this.simname = simname;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    /**
     * Any ContactData subclass is accepted, so a CallLogData equals a ContactData with the same
     * number and country code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactData)) {
            return false;
        }
        ContactData other = (ContactData) o;
        // Both fields must match; "+1 555" with code "1" and "555" with code "1" differ, because
        // the number text is compared as it stands.
        return same(phonenumber, other.phonenumber) && same(countryCode, other.countryCode);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal records hash alike and a null field
        // counts as 0.
        int result = phonenumber == null ? 0 : phonenumber.hashCode();
        return 31 * result + (countryCode == null ? 0 : countryCode.hashCode());
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null string.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
