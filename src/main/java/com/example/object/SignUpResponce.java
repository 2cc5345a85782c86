/*
 * Holds a sign-up reply, with @SerializedName mapping the reply's snake_case keys to camelCase
 * fields for Gson. The user's details sit in the nested Info.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class SignUpResponce {
    @SerializedName("status_code")
    public int statusCode;
    public String msg = "";
    /**
     * Has no default, so it stays null when a reply has no "info" object.
     */
    public Info info;

    public static class Info {
        @SerializedName("user_id")
        public String userId = "";
        public String email = "";
        public String password = "";
        @SerializedName("first_name")
        public String firstName = "";
        @SerializedName("last_name")
        public String lastName = "";
        public String gender = "";
        @SerializedName("country_code")
        public String countryCode = "";
        public String phone = "";
        @SerializedName("device_token")
        public String deviceToken = "";
        @SerializedName("user_token")
        public String userToken = "";
        @SerializedName("display_name")
        public String displayName = "";
        @SerializedName("profile_pic")
        public String profilePic = "";
    }
}
