package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * The app's settings store (one SharedPreferences file, shared with {@link ContactPrefs})
 * and the call / message actions.
 */
public class PhoneActions {
    /**
     * Renaming this file loses every saved setting, including those from ContactPrefs.
     */
    private static final String PREFS_NAME = "teamworkstto";

    private PhoneActions() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        // apply() writes to disk in the background; getValue in this process sees the new value at
        // once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        // Missing keys give "", so callers test for "" and never for null.
        String value = getPreferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * Accepts an int or a numeric string. Anything else, including a missing key, gives 0.
     */
    public static int getInt(Context context, String key) {
        Object value = getPreferences(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static void putLocationValue(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static String getLocationValue(Context context, String key) {
        return getValue(context, key);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void call(Context context, String number) {
        // ACTION_CALL dials without asking, which needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        start(context, intent);
    }

    public static void sendMessage(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity, such as the call receiver,
        // requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
