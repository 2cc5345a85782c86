/*
 * Reacts to call-state events from its superclass PhonecallReceiver by starting and stopping the
 * overlay services and turning missed calls into notifications. Every event first stops any
 * running pre-call card; cards for starting calls are launched only when checkOverlayPermission
 * passes, which on Android M and later opens the overlay settings screen instead. An ended
 * incoming call starts CallEndDialogService with the same "number" and "cc" extras. For a missed
 * call, a cached contact's name is used directly; an unknown number is posted to a remote lookup
 * when online, and LocationLookupCallback picks a display name from the reply, the device contacts
 * or the bare number before building the notification. appContext is set only in onMissedCall and
 * is read by the lookup and notification code.
 */
package com.example.service;

import cz.msebera.android.httpclient.Header;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.amulyakhare.textdrawable.util.ColorGenerator;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.AppController;
import com.pelravik.infre.teamworkstto.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallReceiver extends PhonecallReceiver {
    /**
     * Set only by onMissedCall; null before that, which is why checkOverlayPermission falls back
     * to AppController.instance.
     */
    Context appContext;
    Gson gson = new Gson();
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    DialogueLocationInfo locationInfo;
    ArrayList<ContactData> contacts;
    NetworkChecker connectionChecker;
    Boolean connected = false;
    /**
     * Type token for the stored user list whose first entry supplies the request credentials in
     * reportMissedCall.
     */
    Type signUpListType = new TypeToken<List<SignUpData>>() {
    }.getType();
    private ColorGenerator colorPalette = ColorGenerator.MATERIAL;

    /**
     * Returns true below Android M, when overlays are allowed, or when no context is available;
     * otherwise it opens the overlay settings screen in a new task, since a receiver context has
     * no activity stack, and returns false so no card is started this time.
     */
    public boolean checkOverlayPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = appContext;
            if (context == null)
                context = AppController.instance;
            if (context != null && !Settings.canDrawOverlays(context)) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, String cc) {
        super.onOutgoingCallStarted(context, number, cc);
        try {
            // Stops both cards so nothing left from a previous call stays on screen before the new
            // card starts.
            context.stopService(new Intent(context, BeforeCallStartDialog.class));
            context.stopService(new Intent(context, CallEndDialogService.class));
        } catch (Exception ex) {

        }
        if (number != null && checkOverlayPermission()) {
            Intent service = new Intent(context, BeforeCallStartDialog.class);
            Bundle args = new Bundle();
            args.putString("number", number);
            args.putString("cc", cc);
            service.putExtras(args);
            context.startService(service);
        }

    }


    @Override
    protected void onIncomingCallStarted(Context context, String number, String cc, Date date) {
        try {
            // Only the pre-call card is stopped here; the new start intent then carries the
            // incoming number and country code.
            context.stopService(new Intent(context, BeforeCallStartDialog.class));
        } catch (Exception ex) {

        }
        if (number != null) {
            Log.d("CallReceiver", "onIncomingCallStarted");
            if (checkOverlayPermission()) {
                Log.d("CallReceiver", "onIncomingCallStarted after checkpermission");
                Intent service = new Intent(context, BeforeCallStartDialog.class);
                Bundle args = new Bundle();
                args.putString("number", number);
                args.putString("cc", cc);
                service.putExtras(args);
                context.startService(service);
            }

        }


    }


    @Override
    protected void onIncomingCallEnded(Context context, String number, String cc) {
        try {
            context.stopService(new Intent(context, BeforeCallStartDialog.class));
        } catch (Exception ex) {

        }
        if (number != null) {
            // Hands the number to the call-end card once the incoming call is over, without an
            // overlay permission check.
            Intent service = new Intent(context, CallEndDialogService.class);
            Bundle args = new Bundle();
            args.putString("number", number);
            args.putString("cc", cc);
            service.putExtras(args);
            context.startService(service);
        }
    }

    @Override
    protected void onMissedCall(Context ctx, String number, String cc) {
        // Must be set first, because reportMissedCall, the notification builder and the lookup
        // callback all read appContext.
        appContext = ctx;
        try {
            ctx.stopService(new Intent(appContext, BeforeCallStartDialog.class));
            if (!ContactPrefs.getContactsJson(appContext).equals("")) {
                contacts = gson.fromJson(ContactPrefs.getContactsJson(appContext), contactListType);
            } else {
                contacts = new ArrayList<>();
            }
            if (contacts != null) {
                ContactData contactData = new ContactData();
                contactData.setPhonenumber(number);
                contactData.setCountryCode(cc);
                // A cached contact gets a notification with its stored name; an unknown number is
                // reported only when online, so offline unknown numbers produce no notification.
                if (contacts.contains(contactData)) {
                    if (contacts.indexOf(contactData) != -1) {
                        int index = contacts.indexOf(contactData);
                        String name = contacts.get(index).getName();
                        notifyMissedCall(number, name);
                    }
                } else {
                    connectionChecker = new NetworkChecker(AppController.instance);
                    connected = connectionChecker.isConnected();
                    if (connected) {
                        reportMissedCall(number, cc);
                    }
                }
            }
        } catch (Exception ex) {

        }
        // Runs after the try block, so the superclass is notified even when cache parsing or
        // notification fails.
        super.onMissedCall(ctx, number, cc);

    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, String cc) {
        try {
            context.stopService(new Intent(context, BeforeCallStartDialog.class));
        } catch (Exception ex) {

        }
        super.onOutgoingCallEnded(context, number, cc);
    }

    /**
     * Sends the missed number with the first stored user's id and token; with no stored users no
     * request is made and no notification follows.
     */
    public void reportMissedCall(String phoneNumber, String countryCode) {
        ArrayList<SignUpData> datalist;
        if (!ContactPrefs.getUsers(appContext).equals("")) {
            datalist = gson.fromJson(ContactPrefs.getUsers(appContext), signUpListType);
        } else {
            datalist = new ArrayList<>();
        }
        if (datalist != null && datalist.size() > 0) {
            RequestParams param = new RequestParams();
            param.put("country_code", countryCode);
            param.put("phone", phoneNumber);
            param.put("user_id", datalist.get(0).getUser_id());
            param.put("token", datalist.get(0).getUser_token());
            param.put("Bearer", AuthHeaders.decode(ApiConstants.BEARER_TOKEN));
            Log.e("misscalled", ">>>Misscalled");
            // Only all-digit numbers are posted: "9876543210" passes, while "+919876543210" fails
            // and nothing is sent.
            if (phoneNumber.matches("[0-9]+")) {
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(60 * 1000);
                String url = AuthHeaders.decode(ApiConstants.LOCATION_URL);
                // The callback keeps the number because the response arrives asynchronously.
                client.post(url, param, new LocationLookupCallback(phoneNumber));
            }
        }
    }

    @Override
    public boolean isContactSaved(final Context context, String phoneNumber) {
        boolean saved;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor.moveToFirst())
                saved = true;
            else
                saved = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return saved;
    }

    /**
     * Returns the first matching display name, or null when the query yields no cursor or no
     * match.
     */
    public String getContactName(final Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

    public void notifyMissedCall(String number, String name) {
        try {
            buildMissedCallNotification(number, name);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the missed-call notification; both actions broadcast back to this receiver, and ""+
     * turns a null name into the text "null".
     */
    private void buildMissedCallNotification(String number, String name) {
        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent callIntent  = new Intent("com.call", null, appContext, CallReceiver.class);
        callIntent.putExtra("num",""+number);
        callIntent.putExtra("name",""+name);
        // The two pending intents share request code 0 but differ in action, so they stay
        // distinct; FLAG_UPDATE_CURRENT refreshes their extras for the latest number.
        PendingIntent callPendingIntent = PendingIntent.getBroadcast(appContext, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action callAction = new NotificationCompat.Action.Builder(R.drawable.iv_notification_call,"CALL BACK",callPendingIntent).build();

        Intent messageIntent  = new Intent("com.message", null, appContext, CallReceiver.class);
        messageIntent.putExtra("num",""+number);
        messageIntent.putExtra("name",""+name);
        PendingIntent messagePendingIntent = PendingIntent.getBroadcast(appContext, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action messageAction = new NotificationCompat.Action.Builder(R.drawable.iv_notification_message,"MESSAGE",messagePendingIntent).build();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(appContext)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Missed call")
                .setContentText(name + " :- "+ number)
                .setSmallIcon(R.drawable.iv_notification_misscalled)
                .setAutoCancel(true)
                .addAction(callAction)
                .addAction(messageAction)
                .setColor(ContextCompat.getColor(appContext,R.color.colorPrimary));

        // The fixed id 55 means each new missed call replaces the previous notification.
        mNotificationManager.notify(55, mBuilder.build());
    }
    public class LocationLookupCallback extends AsyncHttpResponseHandler {
        String number;

        public LocationLookupCallback(String phoneNumber) {

            this.number = phoneNumber;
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
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String result = new String(response);
            Log.e("get location service", "" + result);
            try {
                locationInfo = new Gson().fromJson(result, DialogueLocationInfo.class);

                // A status of 1 with a non-empty first_name uses that name; otherwise the device
                // contact name or the bare number is shown. A null reply or null first_name throws
                // and reaches the same fallback in the catch.
                if (locationInfo.status_code == 1) {
                    String display_name = locationInfo.first_name;
                    if (display_name.equals("")) {
                        if (isContactSaved(appContext, number))
                            display_name = getContactName(appContext, number);
                        else
                            display_name = number;
                    }
                    notifyMissedCall(number, display_name);
                } else {
                    String displayName;
                    if (isContactSaved(appContext, number))
                        displayName = getContactName(appContext, number);
                    else
                        displayName = number;

                    notifyMissedCall(number, displayName);
                }
            } catch (Exception e) {
                String displayName;
                if (isContactSaved(appContext, number))
                    displayName = getContactName(appContext, number);
                else
                    displayName = number;
                notifyMissedCall(number, displayName);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // On a request failure the notification still appears, named from device contacts when
            // saved or else by the number itself.
            notifyMissedCall(number, isContactSaved(appContext, number) ? getContactName(appContext, number) : number);
        }
    }
}
