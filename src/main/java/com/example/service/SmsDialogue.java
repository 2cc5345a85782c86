/*
 * Hooks SmsReceiver.onSmsReceived to post a notification for each incoming message, headed by the
 * best name it can find for the sender. A sender found in the ContactPrefs cache with a non-empty
 * location is named from the cache. A cache miss, or a cached entry with an empty location, goes
 * online: requestLocation posts to a location endpoint through AsyncHttpClient, and
 * LocationResponseHandler picks the name from the response, the device contacts or the raw number.
 * When offline, the device contacts (isContactSaved, getContactName) or the number decide the
 * name. Instance fields such as context are overwritten by every received message and read later
 * by the asynchronous handler.
 */
package com.example.service;

import cz.msebera.android.httpclient.Header;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.example.object.ContactData;
import com.example.object.DialogueLocationInfo;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.AuthHeaders;
import com.example.util.ContactPrefs;
import com.example.util.NetworkChecker;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsDialogue extends SmsReceiver {

        /**
         * Set on every received message; the response handler and showSmsNotification read it
         * after the request returns, so the latest message's context is used.
         */
        Context context;
        String countryCode, phoneNumber;
        ArrayList<ContactData> contacts;
        DialogueLocationInfo locationInfo;

        String callerName = "Unknown";
        String location = "Unknown";
        String simName = "not found";
        String photoId = "";

        Gson gson = new Gson();
        /**
         * The TypeTokens keep the generic list element types, so Gson can build SignUpData and
         * ContactData lists.
         */
        Type signUpType = new TypeToken<List<SignUpData>>() {
        }.getType();
        Type contactListType = new TypeToken<List<ContactData>>() {
        }.getType();
        Boolean connected = false;
        NetworkChecker networkHelper;

        @Override
        protected void onSmsReceived(Context sContext, String number, String cc, String message, Date date) {
            super.onSmsReceived(sContext, number, cc, message, date);
            phoneNumber = number;
            countryCode =cc;
            context = sContext;
            networkHelper = new NetworkChecker(context);
            // Reads the same JSON contact cache as the call popup; an empty string means nothing
            // is cached.
            if (!ContactPrefs.getContactsJson(context).equals(""))
                contacts = gson.fromJson(ContactPrefs.getContactsJson(context), contactListType);
            else
                contacts = new ArrayList<>();

            if (contacts != null) {
                ContactData contactData = new ContactData();
                contactData.setPhonenumber(number);
                contactData.setCountryCode(cc);
                if (contacts.contains(contactData)) {
                    if (contacts.indexOf(contactData) != -1) {
                        int index = contacts.indexOf(contactData);
                        callerName = contacts.get(index).getName();
                        location = contacts.get(index).getLocation();
                        simName = contacts.get(index).getSimname();
                        photoId = contacts.get(index).getPhotoId();

                        // Only the location field decides whether to go online; when it is filled,
                        // the cached name is used directly.
                        if (location.equals("")) {
                            connected = networkHelper.isConnected();
                            if (connected)
                                requestLocation(number, cc, message);
                            else
                                showSmsNotification(number, callerName, message);
                        } else {
                            showSmsNotification(number, callerName, message);
                        }
                    }
                } else {
                    connected = networkHelper.isConnected();
                    if (connected)
                        requestLocation(number, cc, message);
                    else
                        showSmsNotification(number, isContactSaved(context, number) ? getContactName(context, number) : number, message);
                }
            }

        }


        /**
         * Needs at least one stored SignUpData user, whose id and token are taken from the first
         * entry. With no users, no request and no notification result from this path.
         */
        public void requestLocation(String number, String cc, String message) {
            ArrayList<SignUpData> signUpDatas;
            if (!ContactPrefs.getUsers(context).equals(""))
                signUpDatas = gson.fromJson(ContactPrefs.getUsers(context), signUpType);
            else
                signUpDatas = new ArrayList<>();

            if (signUpDatas != null && signUpDatas.size() > 0) {
                RequestParams params = new RequestParams();
                params.put("country_code", cc);
                params.put("phone", number);
                params.put("user_id", "" + PhoneActions.getValue(context, "user_id"));
                params.put("user_id", signUpDatas.get(0).getUser_id());
                params.put("token", signUpDatas.get(0).getUser_token());
                params.put("Bearer", AuthHeaders.decode(ApiConstants.BEARER_TOKEN));

                // Only all-digit numbers are sent; "+919876543210" or an alphanumeric sender fails
                // "[0-9]+", so no request is made and no notification is posted.
                if (number.matches("[0-9]+")) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // The timeout is in milliseconds, so 60000 gives the lookup one minute.
                    client.setTimeout(60000);
                    client.post(AuthHeaders.decode(ApiConstants.LOCATION_URL), params, new LocationResponseHandler(number, message));
                }
            }
        }

        /**
         * Each handler keeps its own number and message, so a reply reports the message it was
         * created for even if later messages overwrite the outer fields.
         */
        public class LocationResponseHandler extends AsyncHttpResponseHandler {

            String number;
            String message;

            public LocationResponseHandler(String number, String message) {
                this.number = number;
                this.message = message;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    Log.e("get location service", "" + response);

                    locationInfo = new Gson().fromJson(response, DialogueLocationInfo.class);
                    // A status_code of 1 marks a usable reply; an empty first_name still falls
                    // back as in the failure branch.
                    if (locationInfo.status_code == 1) {
                        String name = locationInfo.first_name;
                        String carrier = locationInfo.operator;
                        if (name.equals("")) {
                            // Numeric-looking senders such as "+15551234" match and can be named
                            // from device contacts. Others, such as "BANK", fail the pattern and
                            // are shown as-is.
                            if(number.matches("[-+]?\\d*\\.?\\d+")) {
                                name = number;
                                if (isContactSaved(context, number))
                                    name = getContactName(context, number);
                                showSmsNotification(number, name, message);
                            }
                            else
                                showSmsNotification(number, number, message);
                        } else {
                            showSmsNotification(number, name, message);
                        }
                    }else{

                        if(number.matches("[-+]?\\d*\\.?\\d+")) {
                            String name = number;
                            if (isContactSaved(context, number))
                                name = getContactName(context, number);
                            showSmsNotification(number, name, message);
                        }
                        else
                            showSmsNotification(number, number, message);
                    }
                } catch (Exception e) {
                    // Any exception, such as malformed JSON or a missing field that leaves a value
                    // null, falls back to the device contact name or the number.
                    showSmsNotification(number, isContactSaved(context, number) ? getContactName(context, number) : number, message);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure uses the same fallback, so a notification is still
                // posted.
                showSmsNotification(number, isContactSaved(context, number) ? getContactName(context, number) : number, message);
            }
        }

        /**
         * Builds an ACTION_VIEW intent for the messaging app, carrying the sender as "address" and
         * the text as "sms_body"; the catch branch uses an sms: URI instead.
         */
        public void showSmsNotification(String number, String name, String message) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            try {
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", number);
                smsIntent.putExtra("sms_body", message);
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception ex) {
                smsIntent.setData(Uri.parse("sms:" + number));
                smsIntent.putExtra("sms_body", message);
            }

            // setFlags replaces the whole flag set, so only these two flags remain after this
            // line.
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means each notification reuses one
            // PendingIntent whose extras are refreshed to the newest message.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, smsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.iv_location_notification)
                    .setContentTitle(name)
                    .setContentIntent(contentIntent)
                    .setContentText(message)
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // AUTO_CANCEL removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Send the notification.
            mNotificationManager.notify(66, notification);
        }

    /**
     * Queries the PhoneLookup filter URI with the URI-encoded number and reports true only when
     * the cursor has a first row. A null cursor or any exception gives false.
     */
    public boolean isContactSaved(Context context, String number) {
        boolean saved = false;
        try {
            Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {PhoneLookup._ID,
                    PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            if (cursor != null) {
                try {
                    boolean isnamepresent = cursor.moveToFirst();
                    if (isnamepresent) {

                        saved = true;
                    } else {

                        saved = false;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            } else {
                if (cursor != null)
                    cursor.close();
                saved = false;
            }
        } catch (Exception e) {
            saved = false;
        }

        return saved;
    }

    /**
     * Returns DISPLAY_NAME from the first PhoneLookup row. It gives "" for a null cursor or an
     * exception, and null when the cursor has no rows, which is why callers check isContactSaved
     * first.
     */
    public String getContactName(Context ctx, String phoneNumber) {
        String contactName = "";
        try {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return contactName;
            } else {
                String contactname = null;
                if (cursor.moveToFirst())
                    contactname = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactName = contactname;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception e) {
            contactName = "";
        }
        return contactName;
    }
}
