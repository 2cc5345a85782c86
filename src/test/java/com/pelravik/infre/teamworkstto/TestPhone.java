package com.pelravik.infre.teamworkstto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.example.object.ContactData;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The phone around the app in tests: its contacts and call log providers, the backend stand-in, and waiting. */
public class TestPhone extends ContentProvider {
    static final List<Map<String, Object>> contacts = new ArrayList<>();
    static final List<Map<String, Object>> calls = new ArrayList<>();

    /** Installs empty contacts and call log providers. */
    public static void install() {
        contacts.clear();
        calls.clear();
        for (String authority : new String[]{"com.android.contacts", "call_log"}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(TestPhone.class).create(info);
        }
    }

    public static void addContact(String name, String number) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", contacts.size() + 1);
        row.put("contact_id", contacts.size() + 1);
        row.put("display_name", name);
        row.put("data1", number);
        row.put("number", number);
        row.put("photo_uri", null);
        contacts.add(row);
    }

    /** type: 1 incoming, 2 outgoing, 3 missed. */
    public static void addCall(String number, int type, long date, long durationSeconds) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", calls.size() + 1);
        row.put("number", number);
        row.put("type", type);
        row.put("date", date);
        row.put("duration", durationSeconds);
        calls.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>(uri.getAuthority().equals("call_log") ? calls : contacts);
        if (uri.getPath().contains("phone_lookup")) {
            String wanted = digits(uri.getLastPathSegment());
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                String number = digits((String) row.get("number"));
                if (!wanted.isEmpty() && (number.endsWith(wanted) || wanted.endsWith(number))) found.add(row);
            }
            rows = found;
        }
        if (sortOrder != null && sortOrder.toLowerCase().startsWith("date")) {
            final boolean desc = sortOrder.toLowerCase().contains("desc");
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    int c = Long.compare((Long) a.get("date"), (Long) b.get("date"));
                    return desc ? -c : c;
                }
            });
        }
        String[] columns = projection != null ? projection
                : (rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Posts a form to the backend stand-in, as the app does, and gives its JSON answer. */
    public static JSONObject backend(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.BASE_URL + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Registers a user on the backend and gives its record. */
    public static JSONObject register(String cc, String phone, String password, String first, String last) throws Exception {
        return backend("signup", "country_code", cc, "phone", phone, "password", password, "first_name", first,
                "last_name", last, "display_name", first + " " + last, "email", first.toLowerCase() + "@example.com",
                "gender", "1").getJSONObject("info");
    }

    /** A user registered on the backend and signed in the way sign-up leaves it, with the default country code. */
    public static void signIn(String cc, String phone, String first, String last) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = register(cc, phone, "secret1", first, last);
        PhoneActions.putValue(app, "user_id", user.getString("user_id"));
        PhoneActions.putValue(app, "user_tokenn", user.getString("user_token"));
        SignUpData data = new SignUpData();
        data.setUser_id(user.getString("user_id"));
        data.setUser_token(user.getString("user_token"));
        ContactPrefs.saveUsers(app, new Gson().toJson(Arrays.asList(data)));
        PhoneActions.putValue(app, "param_valid_defaultcountry_code", cc);
    }

    /** A contact in the app's saved-contacts store, with the details the number gives. */
    public static ContactData saved(String name, String number) {
        ContactData data = new ContactData();
        data.setName(name);
        data.setPhonenumber(number);
        data.setCountryCode("91");
        data.setSimname("Idea");
        data.setLocation("Pune, Maharashtra");
        data.setState("Maharashtra");
        data.setCountry("India");
        return data;
    }

    /** Runs the main looper until the condition holds (background work and HTTP answers arrive meanwhile). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
