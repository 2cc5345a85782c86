package com.example.util;

import android.content.Context;

/**
 * The saved and blocked contacts, the signed-in user's data and status, kept in the same
 * store as {@link PhoneActions}. Each getter gives "" when nothing is stored.
 */
public class ContactPrefs {
    /**
     * Renaming a key leaves the values already saved under the old name unreachable.
     */
    private static final String KEY_CONTACTS = "contacts";
    private static final String KEY_BLOCKED_CONTACTS = "blocked_contacts";
    private static final String KEY_USERS = "users";
    private static final String KEY_SIGN_UP_STATUS = "signup_status";
    private static final String KEY_LOGGED_IN = "logged_in";
    /**
     * WelcomeActivity treats any non-empty user id as a signed-in user.
     */
    private static final String KEY_USER_ID = "user_id";

    private ContactPrefs() {
    }

    public static String getContactsJson(Context context) {
        return PhoneActions.getValue(context, KEY_CONTACTS);
    }

    /**
     * The whole list is one JSON string, and each save replaces all of it.
     */
    public static void saveContactsJson(Context context, String json) {
        PhoneActions.putValue(context, KEY_CONTACTS, json);
    }

    public static String getBlockedContacts(Context context) {
        return PhoneActions.getValue(context, KEY_BLOCKED_CONTACTS);
    }

    public static void saveBlockedContacts(Context context, String json) {
        PhoneActions.putValue(context, KEY_BLOCKED_CONTACTS, json);
    }

    public static void saveUsers(Context context, String json) {
        PhoneActions.putValue(context, KEY_USERS, json);
    }

    public static String getUsers(Context context) {
        return PhoneActions.getValue(context, KEY_USERS);
    }

    public static void setSignUpStatus(Context context, String status) {
        PhoneActions.putValue(context, KEY_SIGN_UP_STATUS, status);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        // Stored as the text "true" or "false", since putValue only stores strings.
        PhoneActions.putValue(context, KEY_LOGGED_IN, String.valueOf(loggedIn));
    }

    public static String getUserId(Context context) {
        return PhoneActions.getValue(context, KEY_USER_ID);
    }
}
