/*
 * Shows a caller popup for the number and country code passed in the launching intent's "number"
 * and "cc" extras, matching them against the contact list cached as JSON in ContactPrefs. On a
 * match it fills the name, SIM name, and a photo or letter avatar from the cached entry, and keeps
 * the stored coordinates for the map button. On no match, or a match with an empty SIM name or
 * location, it asks CallerInfoClient about the caller when a network is connected and writes the
 * answers into the views. Otherwise it posts a call notification if the "call_notification"
 * preference is 1. Click listeners on the layout close the popup, dial, open a map, open the
 * contact editor, or share an invite.
 */
package com.example.service;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.ContactData;
import com.example.util.ContactPrefs;
import com.example.util.NetworkChecker;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DisplayCallDialogueActivity extends Activity {

    TextView nameText, simNameText, numberText, inviteText;
    ImageView profileImage, textDrawableImage;
    LinearLayout locationLayout, callLayout, addContactLayout, blockLayout, inviteLayout;
    RelativeLayout backgroundLayout;
    ImageView closeButton;

    /**
     * Only photoId starts as ""; countryCode and phoneNumber stay null until initViews reads the
     * intent extras.
     */
    String countryCode, phoneNumber, photoId = "";
    /**
     * These defaults stay on screen when no cached entry matches; a match overwrites them.
     */
    String callerName = "Unknown";
    String location = "Unknown";
    String simName = "not found";
    /**
     * Both stay 0.0 unless a cached entry matches, so for an unknown number the map button opens
     * "geo:0.000000,0.000000".
     */
    double latitude,longitude;

    ArrayList<ContactData> contacts;
    Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds ContactData
     * objects rather than untyped maps.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();

    Boolean connected = false;
    NetworkChecker networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lout_popup_dialogue);
        // Must run after setContentView, because every findViewById in initViews needs the
        // inflated layout.
        initViews();
    }

    public void initViews() {
        networkHelper = new NetworkChecker(getApplicationContext());
        // drawableBuilder is declared at the bottom of the class but must be set here, before the
        // avatar branch below uses it.
        drawableBuilder = TextDrawable.builder().round();
        // The launching intent must carry extras; getExtras() returns null when there are none,
        // and this line would then throw.
        phoneNumber = getIntent().getExtras().getString("number");
        countryCode = getIntent().getExtras().getString("cc");
        closeButton = (ImageView) findViewById(R.id.ivClose);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        nameText = (TextView) findViewById(R.id.tvName);
        simNameText = (TextView) findViewById(R.id.tvSimName);
        numberText = (TextView) findViewById(R.id.tvNumber);
        locationLayout = (LinearLayout) findViewById(R.id.lout_location);
        callLayout = (LinearLayout) findViewById(R.id.lout_call);
        addContactLayout = (LinearLayout) findViewById(R.id.lout_add_contact);
        blockLayout = (LinearLayout) findViewById(R.id.lout_block);
        textDrawableImage = (ImageView) findViewById(R.id.ivTextDrawable);
        backgroundLayout = (RelativeLayout) findViewById(R.id.loutBg);
        inviteLayout = (LinearLayout) findViewById(R.id.loutInviteFriend);
        inviteText = (TextView) findViewById(R.id.tvInvite);

        Log.e("cc",""+countryCode);
        Log.e("number",""+phoneNumber);

        numberText.setText(phoneNumber);
        // An empty stored string means nothing is cached yet; the null check below also guards
        // against a parse that yields null.
        if (!ContactPrefs.getContactsJson(getApplicationContext()).equals("")) {
            contacts = gson.fromJson(ContactPrefs.getContactsJson(getApplicationContext()), contactListType);
        } else
            contacts = new ArrayList<>();

        if (contacts != null) {
            // A probe holding only number and country code; whether it matches a cached entry is
            // decided by ContactData's equals.
            ContactData contactData = new ContactData();
            contactData.setPhonenumber(phoneNumber);
            contactData.setCountryCode(countryCode);
            if (contacts.contains(contactData)) {
                if (contacts.indexOf(contactData) != -1) {
                    addContactLayout.setVisibility(View.GONE);
                    int index = contacts.indexOf(contactData);
                    callerName = contacts.get(index).getName();
                    location = contacts.get(index).getLocation();
                    simName = contacts.get(index).getSimname();
                    photoId = contacts.get(index).getPhotoId();
                    latitude = contacts.get(index).getLat();
                    longitude = contacts.get(index).getLongi();

                    nameText.setText(callerName);
                    simNameText.setText(simName);

                    // photoId is handed to Picasso as the image path; a null or empty value falls
                    // through to the letter avatar.
                    if (photoId != null && !photoId.equals("")) {
                        textDrawableImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(R.drawable.iv_callerid_back);
                        Picasso.with(getApplicationContext())
                                .load(photoId)
                                .into(profileImage);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(0);
                        backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);
                        // The avatar shows the upper-cased first letter, for example "Ravi" gives
                        // "R"; getColor(0) always uses the same key, so every avatar gets one
                        // colour.
                        TextDrawable drawable = drawableBuilder.build(String.valueOf(callerName.toUpperCase().charAt(0)), placeholderColor.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);
                    }

                }
                // A cached entry missing either field triggers a fresh online lookup. With both
                // present, a notification is posted only when the stored "call_notification" int
                // equals 1.
                if (simName.equals("") || location.equals("")) {
                    connected = networkHelper.isConnected();
                    if (connected)
                        lookUpCaller(phoneNumber, countryCode);
                } else {
                    if (PhoneActions.getInt(getApplicationContext(),"call_notification")==1)
                        showCallNotification(phoneNumber, callerName);
                }
            } else {
                // Unknown numbers hide the invite row and keep the add-contact row, the reverse of
                // the matched case above.
                inviteLayout.setVisibility(View.GONE);
                connected = networkHelper.isConnected();
                if (connected)
                    lookUpCaller(phoneNumber, countryCode);
            }
        }

        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is a package-name fragment; shareOrOpenStore matches it against
                // installed share targets.
                shareOrOpenStore("com.whatsapp");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactCreate("", phoneNumber);
            }
        });


        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.ENGLISH forces a '.' decimal separator, so the geo URI stays parseable
                // under comma locales; for example 12.5 and 77.25 give "geo:12.500000,77.250000".
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude,longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);

            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent call_intent = new Intent(Intent.ACTION_CALL);

                call_intent.setData(Uri.parse("tel:" + phoneNumber));
                // Without CALL_PHONE already granted the click does nothing; no permission request
                // is made here.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    startActivity(call_intent);
            }
        });

    }

    private void openContactCreate(String firstname, String phoneNumber) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
        // EXTRA_FORCE_CREATE opens the create-contact form directly instead of showing an existing
        // contact for this number.
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Starts two independent CallerInfoClient requests. searchNumber answers through the lookup
     * callback, which sets the name. fetchNumberDetails reports the SIM name through its own
     * callback.
     */
    public void lookUpCaller(final String number, String cc) {
        CallerInfoClient callerInfo = new CallerInfoClient(this, new CallerInfoClient.ContactLookupCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The name is used only when status_code is "1" and info.name is not the
                    // literal "null". Otherwise the raw number is shown, for example "9876543210".
                    // A parse exception is swallowed and the name view is left unchanged.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String name = number;
                    if (obj.getString("status_code").equalsIgnoreCase("1")
                            && !obj.getJSONObject("info").getString("name").equalsIgnoreCase("null"))
                        name = obj.getJSONObject("info").getString("name");
                    nameText.setText(name);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
        callerInfo.searchNumber(number, cc);
        callerInfo.fetchNumberDetails(number, cc, new CallerInfoClient.ContactInfoCallback() {
            @Override
            public void onSimName(String t) {
                simNameText.setText(t);
                // An empty SIM name hides the row instead of showing a blank line.
                simNameText.setVisibility(t.equals("") ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Finds ACTION_SEND text/plain targets and pins the share to the first one whose package or
     * activity name, lower-cased, contains appname, then shows a chooser. If none matches, it
     * opens the store details page for appname via the market scheme. If no activity handles
     * sending text at all, nothing happens.
     */
    private void shareOrOpenStore(String appname) {
        boolean installed = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Only the candidate names are lower-cased, so appname must already be lower case
                // to match.
                if (info.activityInfo.packageName.toLowerCase().contains(appname) ||
                        info.activityInfo.name.toLowerCase().contains(appname)) {
                    share.putExtra(Intent.EXTRA_SUBJECT,
                            "Download " + getResources().getString(R.string.app_name) + " Application");
                    share.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                    share.setPackage(info.activityInfo.packageName);
                    installed = true;

                    break;
                }
            }
            if (!installed) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + appname));
                startActivity(i);
                return;

            }
            startActivity(Intent.createChooser(share, "Select"));
        }

    }

    /**
     * Builds a notification whose body is a custom RemoteViews layout showing the name and number.
     */
    public void showCallNotification(String number, String name) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.putExtra("m_type", "569");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and refreshes its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.iv_location)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.iv_location_notification);
        contentView.setTextViewText(R.id.title, name);
        contentView.setTextViewText(R.id.text, number);
        // The RemoteViews is assigned after build(), so it replaces the builder's standard content
        // layout.
        notification.contentView = contentView;
        // Lights, vibration and sound defaults are OR-ed in so that all three apply together.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;


        // Send the notification.
        mNotificationManager.notify(0, notification);
    }


    TextDrawable.IBuilder drawableBuilder;

    //determines colors being used for building text drawable
    ColorGenerator placeholderColor = ColorGenerator.MATERIAL;

}
