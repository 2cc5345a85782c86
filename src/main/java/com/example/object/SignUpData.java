/*
 * Holds the fifteen sign-up values for a user, all defaulting to empty strings. Only user_id and
 * user_token have getters, so the class's own code can read back just those two. The other
 * thirteen fields are only set.
 */
package com.example.object;

public class SignUpData {
    private String user_id = "";
    private String email = "";
    private String password = "";
    private String first_name = "";
    private String last_name = "";
    private String gender = "";
    private String country_code = "";
    private String phone = "";
    private String device_token = "";
    private String user_token = "";
    private String displayname = "";
    private String device_type = "";
    private String device_id = "";
    private String profile_pic = "";
    private String location = "";

    /**
     * One of the two values that can be read back from this class.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    /**
     * The other readable value, paired with the user id.
     */
    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
