package com.example.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.example.object.ContactData;
import com.example.util.ApiConstants;
import com.example.util.AuthHeaders;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

/**
 * Looks a number up: on the backend (answering through the ContactLookupCallback) and from the
 * number itself (carrier, location, country, state, country code and the phone contact's photo).
 */
public class CallerInfoClient {

    /**
     * Country used when the number's region has no name; the adapter compares against this exact
     * text.
     */
    public static final String NOT_DETERMINE = "Not Determine";

    Context context;
    ContactLookupCallback lookupCallback;

    public CallerInfoClient(Context context, ContactLookupCallback lookupCallback) {
        this.context = context;
        this.lookupCallback = lookupCallback;
    }

    /** The backend's answer to a number lookup. */
    public static abstract class ContactLookupCallback extends AsyncHttpResponseHandler {
    }

    /** What the number itself tells; each caller overrides only what it uses. */
    public static abstract class ContactInfoCallback {
        public void onSimName(String simName) {
        }

        public void onLocation(String location) {
        }

        public void onCountry(String country) {
        }

        public void onState(String state) {
        }

        public void onCountryCode(String countryCode) {
        }

        public void onPhotoId(String photoId) {
        }

        public void onDone() {
        }
    }

    /**
     * The answer arrives asynchronously on lookupCallback, with a 60-second timeout. When no user
     * is signed in, the user id goes out as "".
     */
    public void searchNumber(String number, String cc) {
        RequestParams params = new RequestParams();
        params.put("number", number);
        params.put("country_code", cc);
        params.put("user_id", ContactPrefs.getUserId(context));
        params.put("token", PhoneActions.getValue(context, "user_tokenn"));
        // The API key travels as a form field named "Bearer", not as a header.
        params.put("Bearer", AuthHeaders.decode(ApiConstants.BEARER_TOKEN));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(AuthHeaders.decode(ApiConstants.SEARCH_URL), params, lookupCallback);
    }

    /**
     * Works offline from libphonenumber's data. When callback is non-null, every method is called
     * once, in this order, ending with onDone, and never with a null string.
     */
    public void fetchNumberDetails(String number, String cc, ContactInfoCallback callback) {
        String simName = "";
        String location = "";
        String country = NOT_DETERMINE;
        String state = "";
        // Only digits are kept, so "+91" becomes "91". An empty code falls back to the one chosen
        // at sign-up.
        String countryCode = digits(cc);
        if (countryCode.equals(""))
            countryCode = digits(PhoneActions.getValue(context, "param_valid_defaultcountry_code"));

        Phonenumber.PhoneNumber phoneNumber = parse(number, countryCode);
        if (phoneNumber != null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // The code the number parsed to wins. For example, "0044 20 7946 0000" reports "44"
            // whatever cc was.
            countryCode = String.valueOf(phoneNumber.getCountryCode());
            try {
                simName = PhoneNumberToCarrierMapper.getInstance().getNameForNumber(phoneNumber, Locale.ENGLISH);
            } catch (Exception e) {
                simName = "";
            }
            try {
                location = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, Locale.ENGLISH);
            } catch (Exception e) {
                location = "";
            }
            String region = util.getRegionCodeForNumber(phoneNumber);
            // Non-geographic numbers such as +800 have region "001". They fall back to the main
            // region for their code, and the two-letter check below keeps "001" from becoming a
            // country name.
            if (region == null || region.equals(PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY) || region.equals("ZZ"))
                region = util.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
            if (region != null && region.length() == 2 && !region.equals("ZZ")) {
                String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
                // getDisplayCountry returns the code itself when it knows no name; that case keeps
                // NOT_DETERMINE.
                if (name != null && !name.equals("") && !name.equals(region))
                    country = name;
            }
        }
        if (simName == null)
            simName = "";
        if (location == null)
            location = "";
        // The state is the last comma-separated part of the description. "Mountain View, CA" gives
        // "CA"; a description without a comma is used whole.
        if (!location.equals("")) {
            String[] parts = location.split(",");
            state = parts[parts.length - 1].trim();
        }

        if (callback == null)
            return;
        callback.onSimName(simName);
        callback.onLocation(location);
        callback.onCountry(country);
        callback.onState(state);
        callback.onCountryCode(countryCode);
        callback.onPhotoId(getPhotoUri(number));
        callback.onDone();
    }

    /** Fills a contact's (or a call's) sim name, location, state and country from its number. */
    public void fetchNumberDetails(final ContactData contact) {
        // Only four values are copied; the country code and photo are ignored.
        fetchNumberDetails(contact.getPhonenumber(), contact.getCountryCode(), new ContactInfoCallback() {
            @Override
            public void onSimName(String simName) {
                contact.setSimname(simName);
            }

            @Override
            public void onLocation(String location) {
                contact.setLocation(location);
            }

            @Override
            public void onState(String state) {
                contact.setState(state);
            }

            @Override
            public void onCountry(String country) {
                contact.setCountry(country);
            }
        });
    }

    /** The number with its country code, or null when it does not parse. */
    private Phonenumber.PhoneNumber parse(String number, String cc) {
        // Numbers starting with "+" or "00" carry their own code. Others get cc put in front, so
        // "98765 43210" with cc "91" becomes "+919876543210". With region "ZZ", a number without a
        // code parses only if it can be read as international.
        if (number == null || number.trim().equals(""))
            return null;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String raw = number.trim();
        try {
            if (raw.startsWith("+"))
                return util.parse(raw, "ZZ");
            if (raw.startsWith("00"))
                return util.parse("+" + raw.substring(2), "ZZ");
            if (!cc.equals(""))
                return util.parse("+" + cc + digits(raw), "ZZ");
            return util.parse(raw, "ZZ");
        } catch (NumberParseException e) {
            Log.d("CallerInfoClient", "not a number: " + number);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The photo of the phone's contact with that number, or "". */
    private String getPhotoUri(String number) {
        // The contacts provider matches the number its own way, and only the first match is used.
        // The cursor is closed in every case.
        String photo = "";
        if (context == null || number == null || number.equals(""))
            return photo;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(0);
                if (value != null)
                    photo = value;
            }
        } catch (Exception e) {
            photo = "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return photo;
    }

    /**
     * Splits a number as the phone gives it into {national number, country code digits}: a number
     * starting with '+' or 00 brings its own code, any other is taken in the country of defaultCc
     * (its trunk prefix dropped). A sender name with letters is kept as it is.
     */
    public static String[] splitNumber(String rawNumber, String defaultCc) {
        // For example, "+44 20 7946 0000" gives {"2079460000", "44"}, and "020 7946 0000" with
        // defaultCc "44" gives the same.
        String cc = digits(defaultCc);
        if (rawNumber == null)
            return new String[]{"", cc};
        String raw = rawNumber.trim();
        String number = digits(raw);
        // Letters are checked on the raw text, so sender ids keep their letters and punctuation.
        if (raw.matches(".*[A-Za-z].*"))
            return new String[]{raw, cc};
        if (number.equals(""))
            return new String[]{"", cc};

        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed;
            if (raw.startsWith("+")) {
                parsed = util.parse("+" + number, "ZZ");
            } else if (raw.startsWith("00")) {
                parsed = util.parse("+" + number.substring(2), "ZZ");
            } else {
                // Without a default code, the digits come back unchanged.
                if (cc.equals(""))
                    return new String[]{number, cc};
                // An unknown code maps to "ZZ", and the national parse then fails into the catch.
                // A code too long for an int fails there as well.
                String region = util.getRegionCodeForCountryCode(Integer.parseInt(cc));
                parsed = util.parse(number, region);
            }
            return new String[]{util.getNationalSignificantNumber(parsed), String.valueOf(parsed.getCountryCode())};
        } catch (Exception e) {
            // Only the "+" or "00" is stripped, and the code reported is defaultCc, not the
            // number's own.
            if (raw.startsWith("+") || raw.startsWith("00"))
                return new String[]{raw.startsWith("+") ? number : number.substring(2), cc};
            return new String[]{number, cc};
        }
    }

    private static String digits(String text) {
        if (text == null)
            return "";
        return text.replaceAll("[^0-9]", "");
    }
}
