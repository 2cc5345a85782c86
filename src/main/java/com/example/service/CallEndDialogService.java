/*
 * Shows a floating panel at the bottom of the screen after a call. The panel describes the number
 * passed in the start intent and offers call, message, map, add-contact, block, invite and detail
 * actions. onStartCommand takes down any earlier panel, inflates a new one and adds it through the
 * WindowManager. It then fills the panel from the contact list and block list that ContactPrefs
 * holds as Gson JSON, and falls back to CallerInfoClient lookups when the number is not cached and
 * the network is up. The panel view and WindowManager sit in static fields, so the close paths
 * remove the view, null popupView and stop the service, while onDestroy removes a view still
 * attached.
 */
package com.example.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ads.NativeAdLoader;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.object.ContactData;
import com.example.util.ContactPrefs;
import com.example.util.NetworkChecker;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.R;
import com.pelravik.infre.teamworkstto.SearchResultActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CallEndDialogService extends Service {
    /**
     * Static so that a later start of the service, or onDestroy, can find and remove the panel
     * added by an earlier start; null means no panel is attached.
     */
    static ViewGroup popupView;
    static WindowManager windowManager;
    LinearLayout locationLayout,callLayout,addContactLayout,blockLayout;
    LinearLayout messageLayout,inviteLayout;
    FrameLayout nativeAdsLayout;
    Gson gson=new Gson();
    /**
     * The captured generic type lets Gson rebuild the stored JSON arrays as List<ContactData>
     * instead of a list of maps.
     */
    Type contactListType = new TypeToken<List<ContactData>>(){}.getType();
    ImageView closeButton;
    ImageView profileImage,textDrawable;
    TextView nameText,numberText,viewDetailText,blockText,simNameText,inviteText;
    RelativeLayout background;
    /**
     * Layout params of the panel window; the drag listener edits x and y here and pushes them to
     * the window with updateViewLayout on release.
     */
    private WindowManager.LayoutParams param;
    /**
     * contacts is the cached caller list and blockedContacts the block list, both parsed from
     * ContactPrefs JSON; toggleBlock reparses blockedContacts each time before using it.
     */
    ArrayList<ContactData> contacts,blockedContacts;
    Context context;
    double latitude,longitude;
    String countryCode,time,country;
    /**
     * Defaults shown until a cached entry or a lookup replaces them; the first character of name
     * seeds the letter avatar, so charAt(0) needs it to be non-empty.
     */
    String name="Unknown",location="Unknown",state;
    String simName="not found",contactId,number;
    /**
     * Empty means no picture; a non-empty value is loaded by Picasso as an image URL and is also
     * saved with a blocked entry and passed to the detail screen.
     */
    String photoId="";
    NetworkChecker connectionChecker;
    /**
     * Set only on the path where the number has no cached entry, from NetworkChecker, just before
     * the online lookups.
     */
    Boolean connected=false;
    private LayoutInflater layoutInflater;
    NativeAdLoader adLoader;

    /**
     * Built as a round TextDrawable builder on each start; draws the initial-letter avatar
     * whenever no photo URL is known.
     */
    private TextDrawable.IBuilder avatarGenerator;
    /**
     * The MATERIAL palette; every avatar here asks for colour index 0, so all initials get the
     * same colour.
     */
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can't bind; the panel is driven by start intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private String getDefaultCountryCode() {
        // Used when a number arrives without a "cc" extra, so block-list and contact matching
        // still have a country code; returns empty while context is null, that is, before the
        // first onStartCommand.
        return context != null ? PhoneActions.getValue(context, "param_valid_defaultcountry_code") : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView throws when the view is no longer attached to the window manager; the empty
        // catch lets teardown finish either way.
        try {
            if (windowManager != null && popupView != null) {
                windowManager.removeView(popupView);
                popupView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Set first because getDefaultCountryCode, the listeners and the dialogs all read context,
        // and it is null until the first start.
        context=this;
        try {
            // Each start replaces the panel: any panel left from an earlier call is taken down
            // before a new one is inflated, so panels are not stacked.
            if (windowManager != null && popupView != null) {
                windowManager.removeView(popupView);
                popupView = null;
            }
        }catch (Exception e){

        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath. FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, and
        // FLAG_WATCH_OUTSIDE_TOUCH asks for outside touches to be reported.
        param = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // Full width, height wrapped to content and pinned to the bottom edge; x and y start at 0
        // and are offsets that the drag listener changes.
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.BOTTOM;
        param.windowAnimations = R.style.dialogAnimation;

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view becomes the root of its own window once it
        // is added below.
        popupView = (ViewGroup) layoutInflater.inflate(R.layout.lout_popup_dialogue,
                null);
        // Must follow the inflate, since setDragListener attaches to the static popupView and
        // reads the param built for this start.
        setDragListener(popupView);  // lets go drag the window

        connectionChecker=new NetworkChecker(getApplicationContext());
        adLoader=new NativeAdLoader(getApplicationContext());
        avatarGenerator= TextDrawable.builder().round();
        try {
            // A null intent or missing extras throw here and are swallowed, leaving number and
            // countryCode as they were.
            number=intent.getExtras().getString("number");
            countryCode=intent.getExtras().getString("cc");
        }catch (Exception e){

        }

        try {
            // stopService only requests a stop, so the rest of this method still runs and adds the
            // panel; onDestroy later removes it.
            if(TextUtils.isEmpty(number))
            {
                context.stopService(new Intent(context,CallEndDialogService.class));
            }
        }catch (Exception e)
        {

        }

        // The callback receives searchNumber's reply. A reply whose status_code is "1" fills the
        // name and photo from its info object, and any other status shows the raw number in the
        // name line with the letter avatar. The views it touches are bound further down, before
        // any lookup is started.
        final CallerInfoClient callerInfo = new CallerInfoClient(context, new CallerInfoClient.ContactLookupCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String data=new String(responseBody);
                Log.d("Responce","Truecalled Api Responce :- "+data);
                try {
                    JSONObject obj =new JSONObject(data);
                    // A JSON parse failure or a missing key lands in the empty catch below and
                    // leaves the panel as first drawn.
                    if(obj.getString("status_code").equalsIgnoreCase("1"))
                    {
                        // every field is read so that a reply missing one of them is ignored
                        JSONObject info=obj.getJSONObject("info");
                        String number=info.getString("number");
                        String name=info.getString("name");
                        String gender=info.getString("gender");
                        String spamScore=info.getString("spamScore");
                        String spamType=info.getString("spamType");
                        String address=info.getString("address");
                        String emailId=info.getString("email");
                        String fb=info.getString("facebook");
                        String twitter=info.getString("twitter");
                        String imageUrl=info.getString("image");
                        String tags=info.getString("tags");
                        String lastSeen=info.getString("lastSeen");
                        if(name!=null){
                            // The reply uses the literal text "null" for an unknown name; in that
                            // case the number moves into the name line and the separate number
                            // line is hidden.
                            if(!name.equalsIgnoreCase("null")){
                                nameText.setVisibility(View.VISIBLE);
                                nameText.setText(name);
                            }else{
                                nameText.setText(CallEndDialogService.this.number);
                                numberText.setVisibility(View.GONE);
                            }
                        }
                        // Only a real name replaces the field, so the avatar below, blocking and
                        // the detail screen use it; otherwise the field keeps "Unknown" or the
                        // cached name.
                        if(!name.equalsIgnoreCase("null"))
                            CallEndDialogService.this.name=name;

                        // Example: with no image and the name field still "Unknown", the avatar
                        // shows "U".
                        if(imageUrl==null||imageUrl.equals("")){
                            profileImage.setVisibility(View.GONE);
                            textDrawable.setVisibility(View.VISIBLE);
                            TextDrawable drawable = avatarGenerator.build(String.valueOf(CallEndDialogService.this.name.toUpperCase().charAt(0)),
                                    colorGenerator.getColor(0));
                            textDrawable.setImageDrawable(drawable);

                            photoId="";
                        }
                        else {
                            textDrawable.setVisibility(View.GONE);
                            profileImage.setVisibility(View.VISIBLE);
                            // The photo URL is kept in photoId, so a later block entry and the
                            // detail screen carry it too.
                            Picasso.with(context).load(imageUrl).placeholder(R.drawable.contacts_white).into(profileImage);
                            photoId=imageUrl;
                        }
                    }else {
                        // Non-success status: show only the number, and draw the avatar from the
                        // current name field, which is "Unknown" unless something set it earlier.
                        nameText.setVisibility(View.VISIBLE);
                        nameText.setText(CallEndDialogService.this.number);
                        numberText.setVisibility(View.GONE);
                        profileImage.setVisibility(View.GONE);
                        textDrawable.setVisibility(View.VISIBLE);
                        TextDrawable drawable = avatarGenerator.build(String.valueOf(CallEndDialogService.this.name.toUpperCase().charAt(0)),
                                colorGenerator.getColor(0));
                        textDrawable.setImageDrawable(drawable);

                        photoId="";
                    }


                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        // Views are bound here, after the callback object is built but before addView and before
        // any lookup request is sent.
        closeButton = (ImageView) popupView.findViewById(R.id.ivClose);
        profileImage = (ImageView) popupView.findViewById(R.id.ivProfile);
        nameText = (TextView) popupView.findViewById(R.id.tvName);
        simNameText = (TextView) popupView.findViewById(R.id.tvSimName);
        numberText = (TextView) popupView.findViewById(R.id.tvNumber);
        viewDetailText = (TextView) popupView.findViewById(R.id.txt_viewDetail);
        locationLayout = (LinearLayout) popupView.findViewById(R.id.lout_location);
        callLayout = (LinearLayout) popupView.findViewById(R.id.lout_call);
        addContactLayout = (LinearLayout) popupView.findViewById(R.id.lout_add_contact);
        blockLayout = (LinearLayout) popupView.findViewById(R.id.lout_block);
        blockText=(TextView) popupView.findViewById(R.id.tvBlock);


        messageLayout = (LinearLayout) popupView.findViewById(R.id.lout_msg);
        textDrawable = (ImageView) popupView.findViewById(R.id.ivTextDrawable);
        background = (RelativeLayout) popupView.findViewById(R.id.loutBg);
        inviteLayout = (LinearLayout) popupView.findViewById(R.id.loutInviteFriend);
        inviteText = (TextView) popupView.findViewById(R.id.tvInvite);

        nativeAdsLayout = (FrameLayout) popupView.findViewById(R.id.loutNativeAds);
        // The frame is handed to NativeAdLoader to fill.
        adLoader.showNativeAd(nativeAdsLayout);
        numberText.setText(number);
        // Adds the panel as its own window; the view must not already be attached, which the
        // removal at the top of this method ensures.
        windowManager.addView(popupView, param);

        // The stored contact list is JSON; an empty string means nothing is stored yet, which
        // gives an empty list.
        if (!ContactPrefs.getContactsJson(getApplicationContext()).equals("")) {
            contacts =
                    gson.fromJson(ContactPrefs.getContactsJson(getApplicationContext()), contactListType);
        }
        else
            contacts=new ArrayList<>();

        // The block label is set only when a block list is stored; otherwise it keeps the layout's
        // text.
        if(!ContactPrefs.getBlockedContacts(getApplicationContext()).equals(""))
        {
            blockedContacts=
                    new Gson().fromJson(ContactPrefs.getBlockedContacts(getApplicationContext()), contactListType);
            ContactData contactData=new ContactData();
            contactData.setPhonenumber(number);
            contactData.setCountryCode(countryCode);
            // A number that arrived without a country code gets the default one, both in this key
            // and in countryCode itself, which the contact match below also needs. This happens
            // only when a block list is stored, so otherwise countryCode stays null and the
            // contact section is skipped.
            if(blockedContacts!=null&&countryCode==null)
            {
                countryCode=getDefaultCountryCode();
                contactData.setCountryCode(countryCode);
            }
            try {
                // contains compares the key with stored entries through ContactData's equals; a
                // null parsed list throws into the catch and leaves the label unchanged.
                if(blockedContacts.contains(contactData))
                {
                    blockText.setText("Unblock");
                }else {
                    blockText.setText("Block");
                }
            }catch (Exception e){

            }
        }

        // A stored entry for this number and country code fills the fields and header from the
        // cache. With no entry and a connection, both online lookups start. With no entry and no
        // connection, the panel shows only the number.
        if (contacts != null) {
            try {
                if (number != null&&countryCode!=null) {
                    ContactData contactData=new ContactData();
                    contactData.setPhonenumber(number);
                    contactData.setCountryCode(countryCode);
                    // indexOf returns the first matching entry; its fields are copied into this
                    // service's fields, which the header, the detail screen and blocking then
                    // read.
                    if (contacts.contains(contactData)) {
                        if (contacts.indexOf(contactData) != -1) {
                            int index = contacts.indexOf(contactData);
                            // The add-contact button is hidden when the phone's address book
                            // already has the number.
                            if (isInContacts(contacts.get(index).getPhonenumber())) {
                                addContactLayout.setVisibility(View.GONE);
                            } else {
                                addContactLayout.setVisibility(View.VISIBLE);
                            }
                            name = contacts.get(index).getName();
                            simName = contacts.get(index).getSimname();
                            state = contacts.get(index).getState();
                            location = contacts.get(index).getLocation();
                            latitude = contacts.get(index).getLat();
                            longitude = contacts.get(index).getLongi();
                            photoId = contacts.get(index).getPhotoId();
                            time = contacts.get(index).getTime();
                            country = contacts.get(index).getCountry();
                            // A failing contacts query leaves an empty id instead of aborting the
                            // cached path.
                            try {
                                contactId = getContactId(contacts.get(index).getPhonenumber());
                            } catch (Exception e) {
                                contactId = "";
                            }
                            nameText.setVisibility(View.VISIBLE);

                            nameText.setText(name);
                            simNameText.setText(simName);
                            // The "view detail" hint shows only with the letter avatar, not with a
                            // photo.
                            if (photoId != null && !photoId.equals("")) {
                                textDrawable.setVisibility(View.GONE);
                                profileImage.setVisibility(View.VISIBLE);
                                viewDetailText.setVisibility(View.GONE);
                                Picasso.with(getApplicationContext()).load(photoId).placeholder(R.drawable.contacts_white).into(profileImage);
                            } else {
                                profileImage.setVisibility(View.GONE);
                                textDrawable.setVisibility(View.VISIBLE);
                                viewDetailText.setVisibility(View.VISIBLE);
                                // The avatar letter is the first character of the cached name
                                // upper-cased, e.g. "delta" gives "D"; an empty cached name makes
                                // charAt(0) throw into the outer catch.
                                TextDrawable drawable = avatarGenerator.build(String.valueOf(name.toUpperCase().charAt(0)),
                                        colorGenerator.getColor(0));
                                textDrawable.setImageDrawable(drawable);

                            }
                        }
                        // A cached entry with both a SIM name and a location is shown as is. If
                        // either is empty, fetchNumberDetails is asked for the SIM name, country
                        // and state.
                        if(!simName.equals("")&&!location.equals("")){

                            if(PhoneActions.getInt(getApplicationContext(),"call_notification")==1) {
                            }

                        }else {
                            callerInfo.fetchNumberDetails(number,countryCode, new CallerInfoClient.ContactInfoCallback() {
                                @Override
                                public void onSimName(String t) {
                                    // An empty SIM name hides its line instead of showing blank
                                    // text.
                                    if(!t.equalsIgnoreCase("")) {
                                        simNameText.setText(t);
                                        simName=t;
                                    }else {
                                        simNameText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLocation(String t) {

                                }

                                @Override
                                public void onCountry(String t) {
                                    // country and state are only kept for openUserDetail; the
                                    // panel itself shows neither.
                                    country=t;
                                }

                                @Override
                                public void onState(String t) {
                                    state=t;
                                }

                                @Override
                                public void onDone() {

                                }
                            });
                        }
                    } else {
                        // Only a number with no cached entry reaches the network, and only when
                        // NetworkChecker reports a connection.
                        connected = connectionChecker.isConnected();

                        if (connected) {

                            // searchNumber's reply goes to the ContactLookupCallback given to the
                            // constructor above, while fetchNumberDetails reports through the
                            // callback passed here; the two fill different fields.
                            callerInfo.searchNumber(number, countryCode);
                            // Same handling as the cached refresh above: the SIM name is shown or
                            // its line hidden, and country and state are kept for the detail
                            // screen.
                            callerInfo.fetchNumberDetails(number,countryCode, new CallerInfoClient.ContactInfoCallback() {
                                @Override
                                public void onSimName(String t) {
                                    if(!t.equalsIgnoreCase("")) {
                                        simNameText.setText(t);
                                        simName=t;
                                    }else {
                                        simNameText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLocation(String t) {

                                }

                                @Override
                                public void onCountry(String t) {
                                    country=t;
                                }

                                @Override
                                public void onState(String t) {
                                    state=t;
                                }

                                @Override
                                public void onDone() {

                                }
                            });
                        }
                    }
                }
            }catch (Exception e){

            }
        }

        // Reacts to any touch event on the card, not only a completed tap, so the first touch down
        // opens the detail screen and stops the service.
        background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Answers is only called once Fabric is initialized.
                if(Fabric.isInitialized()){
                    Answers.getInstance().logCustom(new CustomEvent("23. Open From Call End Dialog"));
                }
                openUserDetail();
                return false;
            }
        });

        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an invite through the app matching this package name if one is installed,
                // otherwise opens its store page; the panel is closed afterwards.
                shareAppWith("com.whatsapp");
                // The same close sequence recurs in each action: remove the view, null the static
                // field so onDestroy and the next start skip removal, then stop the service.
                if (windowManager != null && popupView != null) {
                windowManager.removeView(popupView);
                popupView = null;
                stopService(new Intent(context, CallEndDialogService.class));
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only stops the service; onDestroy then removes the panel because popupView
                // is still set.
                stopService(new Intent(context, CallEndDialogService.class));
            }
        });

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system's show-or-create contact screen for this number before the
                // panel is closed.
                openAddContact("", number);
                if (windowManager != null && popupView != null) {
                    windowManager.removeView(popupView);
                    popupView = null;
                    stopService(new Intent(context, CallEndDialogService.class));
                }
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.ENGLISH forces a dot as the decimal separator, so 12.5 and 77.25 become
                // "geo:12.500000,77.250000" whatever the device locale. With no cached entry both
                // values are 0.0, giving "geo:0.000000,0.000000".
                String coordinates = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(coordinates));
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mapIntent);
                if (windowManager != null && popupView != null) {
                    windowManager.removeView(popupView);
                    popupView = null;
                    stopService(new Intent(context, CallEndDialogService.class));
                }
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly and needs CALL_PHONE; without that
                // permission the tap does nothing and the panel stays.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                    if (windowManager != null && popupView != null) {
                        windowManager.removeView(popupView);
                        popupView = null;
                        stopService(new Intent(context, CallEndDialogService.class));
                    }
                }
            }
        });

        // toggleBlock asks for confirmation, then updates the stored block list and this label.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBlock();
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // smsto: with an empty sms_body opens a messaging app addressed to the number;
                    // if starting it throws, the error is logged and the panel stays open.
                    Uri uri = Uri.parse("smsto:"+number);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                    if (windowManager != null && popupView != null) {
                        windowManager.removeView(popupView);
                        popupView = null;
                        stopService(new Intent(context, CallEndDialogService.class));
                    }
                }catch (Exception e){
                    Log.d("MessageError", "Error ;- " +e.getMessage());
                }
            }
        });
        // Returns the base Service result, which tells the system how to treat this start if the
        // process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Hands every known field to SearchResultActivity; concatenating "" turns a null field into
     * the text "null" rather than a missing extra, except for "code", which can be null. The
     * service is then stopped, and onDestroy removes the panel.
     */
    private void openUserDetail() {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("longi", longitude);
        intent.putExtra("phonenum", number + "");
        intent.putExtra("name", name + "");
        intent.putExtra("location", location + "");
        intent.putExtra("code", countryCode);
        intent.putExtra("simname", simName + "");
        intent.putExtra("state", state + "");
        intent.putExtra("contactId", contactId + "");
        intent.putExtra("country", country + "");
        intent.putExtra("time", time + "");
        intent.putExtra("photo", photoId + "");
        // A Service has no task of its own, so it needs the new-task flag to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        stopService(new Intent(context, CallEndDialogService.class));
    }


    /**
     * Queries PhoneLookup's filter URI for the number and returns the first row's _ID. It returns
     * null for an empty number, a null cursor or no match.
     */
    private String getContactId(String phoneNumber) {
        String id = null;

        if (!TextUtils.isEmpty(phoneNumber)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Reparses the block list from ContactPrefs on each call, so the check sees anything saved
     * since the panel opened, then asks for confirmation before changing it. The Yes handlers edit
     * that same list and write all of it back as JSON, so blockedContacts is a working copy of the
     * stored list.
     */
    public void toggleBlock()
    {
        if(!ContactPrefs.getBlockedContacts(context).equals(""))
        {
            blockedContacts=
                    new Gson().fromJson(ContactPrefs.getBlockedContacts(context), contactListType);
        }else {
            blockedContacts=new ArrayList<>();
        }
        // The key holds only the number and country code and is matched against stored entries
        // through ContactData's equals.
        ContactData contactData=new ContactData();
        contactData.setPhonenumber(number);
        contactData.setCountryCode(countryCode);
        if(blockedContacts.contains(contactData)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogTheme);
            builder.setMessage("Are you sure you want to Unblock this number?");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            blockText.setText("Block");
                            ContactData contactData=new ContactData();
                            contactData.setPhonenumber(number);
                            contactData.setCountryCode(countryCode);
                            // Rechecked inside the handler; remove(int) takes out the first
                            // matching entry, and the whole list is then saved whether or not
                            // anything was removed.
                            if(blockedContacts.contains(contactData))
                            {
                                int loc=blockedContacts.indexOf(contactData);
                                if(loc!=-1)
                                {
                                    blockedContacts.remove(loc);
                                }
                            }
                            ContactPrefs.saveBlockedContacts(context,new Gson().toJson(blockedContacts));
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            // A Service has no activity window to attach a dialog to, so the dialog gets a system
            // alert window type; showing it needs the draw-over-other-apps permission.
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();

            // Button colours are set after show because getButton returns the buttons only once
            // the dialog has been shown.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
        }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogTheme);
            builder.setMessage("Are you sure you want to block this number?");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The saved entry carries the name, photo, SIM name and state known at
                            // this moment, along with the number and country code used for
                            // matching. This branch runs only when no match was found when
                            // toggleBlock loaded the list.
                            blockText.setText("Unblock");
                            ContactData contactData=new ContactData();
                            contactData.setPhonenumber(number);
                            contactData.setName(name);
                            contactData.setPhotoId(photoId);
                            contactData.setCountryCode(countryCode);
                            contactData.setSimname(simName);
                            contactData.setState(state);

                            blockedContacts.add(contactData);
                            ContactPrefs.saveBlockedContacts(context,new Gson().toJson(blockedContacts));
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();

            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Reports whether the address book has any row for the number; a null number returns false
     * without a query.
     */
    private boolean isInContacts(String phoneNumber) {
        if (phoneNumber != null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            // Only the presence of a first row matters here.
            String[] projection = {
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
            };
            // The finally block closes the cursor on both return paths.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Lets the user drag the panel sideways to dismiss it. On release past 400 pixels either way,
     * the panel is removed and the service stopped; otherwise it snaps back to x 0 at full
     * opacity.
     */
    private void setDragListener(final ViewGroup popupLayout) {

        popupView.setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw screen coordinates at touch down; on each move, param.x and
            // param.y become the start position plus the finger's raw travel.
            private int startLayoutX;
            private int startLayoutY;
            private float startRawX;
            private float startRawY;
            public float touchX;
            // Horizontal offset, in pixels, past which a release dismisses the panel.
            int threshold = 400;

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean isTouchEventHandled = true;

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view's own coordinates shift
                        // when its window moves.
                        startLayoutX = param.x;
                        startLayoutY = param.y;
                        startRawX = e.getRawX();
                        startRawY = e.getRawY();
                        touchX = e.getX();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: touch down at raw x 100 with param.x 0, then move to raw x 350,
                        // gives param.x 250; the offset is stored here and applied to the window
                        // with updateViewLayout on release.
                        param.x = startLayoutX + (int) (e.getRawX() - startRawX);
                        param.y = startLayoutY + (int) (e.getRawY() - startRawY);

                        // fade the popup further the more it is dragged sideways
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            if ((param.x < threshold) || (param.x > -threshold)) {
                                // The steps run in rising order, so the last one passed wins;
                                // param.x of 250 or -250 sets 0.9, then each lower value in turn,
                                // ending at 0.4.
                                if ((param.x > 40) || (param.x < -40)) {
                                    popupLayout.setAlpha(0.9f);
                                }
                                if ((param.x > 80) || (param.x < -80)) {
                                    popupLayout.setAlpha(0.8f);
                                }
                                if ((param.x > 120) || (param.x < -120)) {
                                    popupLayout.setAlpha(0.7f);
                                }
                                if ((param.x > 160) || (param.x < -160)) {
                                    popupLayout.setAlpha(0.6f);
                                }
                                if ((param.x > 200) || (param.x < -200)) {
                                    popupLayout.setAlpha(0.5f);
                                }
                                if ((param.x > 240) || (param.x < -240)) {
                                    popupLayout.setAlpha(0.4f);
                                }
                                if ((param.x > 280) || (param.x < -280)) {
                                    popupLayout.setAlpha(0.3f);
                                }
                                if ((param.x > 320) || (param.x < -320)) {
                                    popupLayout.setAlpha(0.2f);
                                }
                            }
                        break;
                    case MotionEvent.ACTION_UP:

                        // Example: a release at param.x 450 passes 400 and dismisses, while 390
                        // does not. Dismissal removes the view here and nulls popupView, so
                        // onDestroy does not remove it a second time.
                        if (param.x > threshold || param.x < -threshold) {

                            windowManager.removeView(popupLayout);
                            popupView = null;
                            stopService(new Intent(context, CallEndDialogService.class));

                        }

                        // Any sideways offset is reset to 0 with full opacity; the vertical offset
                        // from the drag is kept.
                        if (!(param.x == 0)) {
                            param.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                popupLayout.setAlpha(1);
                        }

                        // After a dismissal the view is no longer attached, so updateViewLayout
                        // throws and the catch swallows it.
                        try {
                            windowManager.updateViewLayout(popupLayout, param);
                        } catch (Exception er) {
                        }
                        break;
                    default:
                        // Other actions, such as cancel, are reported as unhandled and leave
                        // offsets and opacity as they were.
                        isTouchEventHandled = false;
                        break;
                }
                return isTouchEventHandled;
            }
        });
    }

    /**
     * EXTRA_FORCE_CREATE asks the contacts app to go straight to creating a contact, without a
     * confirmation prompt, when no existing contact matches the tel: URI.
     */
    private void openAddContact(String name, String number) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);
    }

    /**
     * Looks for a text/plain share target whose package or activity name contains pkgName, and
     * sends the invite text to it through a chooser. If none matches, it opens the store listing
     * for pkgName instead. If no app handles text/plain at all, nothing happens.
     */
    private void shareAppWith(String pkgName)
    {
        boolean appinstalled=false;
        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        // Flags 0 lists the activities that accept ACTION_SEND with text/plain.
        List<ResolveInfo> resInfo=getPackageManager().queryIntentActivities(shareIntent, 0);
        if(!resInfo.isEmpty())
        {
            for(ResolveInfo info:resInfo)
            {
                // Matching is a lower-cased substring test, so any package or activity name that
                // contains the given name qualifies.
                if(info.activityInfo.packageName.toLowerCase().contains(pkgName)||
                        info.activityInfo.name.toLowerCase().contains(pkgName))
                {
                    appinstalled=true;
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Download "
                            +getResources().getString(R.string.app_name)+" Application");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please Download Amazing Application :\nhttp://play.google.com/store/apps/details?id="+getPackageName());
                    shareIntent.setPackage(info.activityInfo.packageName);
                    break;
                }
                // Reset after each non-matching entry; on a match, the break above exits before
                // this line, so the flag is true only when a match was found.
                appinstalled=false;
            }
            if(appinstalled)
            {
                // createChooser builds a new intent, which needs its own new-task flag to be
                // started from a Service.
                Intent intent=Intent.createChooser(shareIntent, "Select");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else{


                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id="+pkgName));
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
                return;
            }
        }
    }
}
