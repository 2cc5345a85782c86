/*
 * A started service that draws a caller-information card as a system overlay window while a call
 * is starting. onStartCommand removes any card still attached and stops CallEndDialogService. It
 * then reads the number and country code from the intent extras, adds the inflated layout to the
 * WindowManager and binds its views. The views are filled first from the contact list cached as
 * JSON in ContactPrefs; numbers absent from that list, or cached without a location, are looked up
 * through CallerInfoClient, whose callbacks write into the same view fields later. The card can be
 * dragged and swiped away, closed with its button, or torn down in onDestroy; each path ends with
 * the overlay removed and rootView set to null.
 */
package com.example.service;

import cz.msebera.android.httpclient.Header;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.ContactData;
import com.example.util.ContactPrefs;
import com.example.util.NetworkChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BeforeCallStartDialog extends Service {
    private WindowManager windowManager;
    private ViewGroup rootView;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Bound by bindViews from rootView, so they are valid only after the layout has been inflated
     * and added in onStartCommand.
     */
    ImageView closeButton, profileImage, textDrawableImage;
    TextView nameView, simNameView, numberView, locationView, lastCallView;
    /**
     * Taken from the "number" and "cc" extras; they stay null (or keep earlier values) when the
     * extras cannot be read.
     */
    private String phoneNumber;
    private String countryCode;
    private Date lastCallDate;
    /**
     * Rebuilt on every onStartCommand; its constructor callback handles name and image results for
     * numbers missing from the cache.
     */
    CallerInfoClient callerInfoClient;
    Gson gson = new Gson();
    /**
     * Gson needs a TypeToken to deserialize the cached JSON into a generic List<ContactData>
     * rather than raw maps.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {}.getType();
    private ArrayList<ContactData> contacts;
    /**
     * Created in onStartCommand before loadContactInfo runs, because both the cache path and the
     * network callback build round letter tiles with it.
     */
    private TextDrawable.IBuilder letterTileBuilder;
    private ColorGenerator colorPalette = ColorGenerator.MATERIAL;
    private RelativeLayout backgroundLayout;
    private NetworkChecker connectionChecker;
    private boolean connected;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null means no client can bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service itself serves as the Context for system services, Picasso and stopService
        // calls.
        context = BeforeCallStartDialog.this;
        connectionChecker = new NetworkChecker(context);
        // The callback fires after the request completes, by which time bindViews has run, so it
        // can write straight into the card's views.
        callerInfoClient = new CallerInfoClient(context, new CallerInfoClient.ContactLookupCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset before JSON parsing.
                String response = new String(responseBody);
                Log.d("Responce","Truecalled Api Responce :- "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status_code is compared as the string "1"; any other value shows the bare
                    // number with a letter tile built from its first character.
                    if (jsonObject.getString("status_code").equalsIgnoreCase("1")) {
                        JSONObject info = jsonObject.getJSONObject("info");

                        // These getString calls keep no result, but each throws if its key is
                        // absent, so a reply missing any of these keys reaches the empty catch and
                        // leaves the card as it was.
                        info.getString("number");
                        String name = info.getString("name");
                        info.getString("gender");
                        info.getString("spamScore");
                        info.getString("spamType");
                        info.getString("address");
                        info.getString("email");
                        info.getString("facebook");
                        info.getString("twitter");
                        String image = info.getString("image");
                        info.getString("tags");
                        info.getString("lastSeen");


                        // JSONObject.getString returns the text "null" for a JSON null, which is
                        // why the name is compared to that literal before the number is shown
                        // instead.
                        if (!name.equalsIgnoreCase("null")) {
                            nameView.setText(name);
                        } else {
                            nameView.setText(phoneNumber);
                        }
                        // With no image URL, a round tile shows the name's first letter in upper
                        // case, e.g. "asha" gives "A"; an empty name makes charAt(0) throw, which
                        // the catch below absorbs.
                        if (image == null || image.equals("")) {
                            profileImage.setVisibility(View.GONE);
                            textDrawableImage.setVisibility(View.VISIBLE);
                            TextDrawable drawable = letterTileBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorPalette.getColor(0));
                            textDrawableImage.setImageDrawable(drawable);
                        } else {
                            textDrawableImage.setVisibility(View.GONE);
                            profileImage.setVisibility(View.VISIBLE);
                            // Picasso loads the photo asynchronously and shows the placeholder
                            // until it arrives.
                            Picasso.with(context).load(image).placeholder(R.drawable.contacts_white).into(profileImage);
                        }

                    } else {
                        nameView.setText(phoneNumber);
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        // The background is cleared first and then set to the dialogue drawable
                        // for the no-result case.
                        backgroundLayout.setBackgroundResource(0);
                        backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);
                        // Digits are unchanged by toUpperCase, so a number like "98765" yields a
                        // tile showing "9".
                        TextDrawable drawable = letterTileBuilder.build(String.valueOf(phoneNumber.toUpperCase().charAt(0)), colorPalette.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
        // A repeated start command reaches an already-running service; removing the old card first
        // keeps a second addView from stacking another overlay, and stopping CallEndDialogService
        // keeps only one card on screen.
        try{
            if (windowManager != null) {
                if (rootView != null) {
                    windowManager.removeView(rootView);
                    rootView = null;
                }
            }
            context.stopService(new Intent(context,CallEndDialogService.class));
        }catch (Exception ex){

        }
        try {
            // A null intent or missing extras throws here; the catch leaves phoneNumber and
            // countryCode unchanged and setup continues.
            phoneNumber = intent.getExtras().getString("number");
            countryCode = intent.getExtras().getString("cc");

        }catch (Exception exception){

        }

        letterTileBuilder = TextDrawable.builder().round();
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE places the card above other apps; FLAG_NOT_FOCUSABLE keeps key focus with the
        // app underneath, FLAG_LAYOUT_NO_LIMITS lets the window be dragged past screen edges, and
        // FLAG_WATCH_OUTSIDE_TOUCH reports touches outside it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With CENTER gravity, x and y are offsets from the screen centre, so x = 0 is the resting
        // position the swipe logic snaps back to.
        layoutParams.gravity = Gravity.CENTER;
        rootView = (ViewGroup) inflater.inflate(R.layout.lout_ringing_dialogue, null);
        // Adding an overlay window requires the draw-over-apps permission, which CallReceiver
        // checks before starting this service.
        windowManager.addView(rootView, layoutParams);
        Log.d("BeforeCallStartDialog", "BeforeCallStartDialog");
        // Views must be bound before the number, time and contact fields below are written.
        bindViews();
        setupTouchListener(rootView);
        numberView.setText(phoneNumber);
        lastCallDate = new Date();
        // Formats the current time, e.g. 15:07 becomes "3:07 PM", shown as the last call time.
        String timeText = new SimpleDateFormat("h:mm a").format(lastCallDate);
        lastCallView.setText("Last call - "+timeText);
        // Any exception while reading the cache or filling views is swallowed so the card stays up
        // with what was already set.
        try {
            loadContactInfo();
        }catch (Exception e){

        }


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windowManager != null) {
                    if (rootView != null) {
                        // Stopping the service triggers onDestroy, which removes the overlay and
                        // clears rootView.
                        context.stopService(new Intent(context,BeforeCallStartDialog.class));
                    }
                }
            }
        });
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the card is rebuilt for the same number.
        return START_REDELIVER_INTENT;
    }




    // Dragging moves the overlay and fades it; releasing it far enough sideways removes it
    private void setupTouchListener(ViewGroup view) {
        // The listener is attached to rootView while removal and layout updates use the parameter;
        // they are the same view when called from onStartCommand.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // Start position of the window and of the finger in screen coordinates, captured on
            // ACTION_DOWN; raw coordinates are used because the window moves under the finger.
            private int startLayoutX, startLayoutY;
            private float startRawX, startRawY;
            // Horizontal offset in pixels beyond which releasing the card dismisses it.
            int swipeThreshold = 400;
            public float touchOffsetX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startLayoutX = BeforeCallStartDialog.this.layoutParams.x;
                        startLayoutY = BeforeCallStartDialog.this.layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        touchOffsetX = event.getX();
                        handled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing beyond ±400 px (e.g. x = 450) removes the card and stops the
                        // service; setting rootView to null keeps onDestroy from removing it
                        // twice, and the update below then throws on the detached view and is
                        // caught.
                        if (layoutParams.x > swipeThreshold || layoutParams.x < -swipeThreshold) {
                            windowManager.removeView(view);
                            rootView = null;
                            context.stopService(new Intent(context,BeforeCallStartDialog.class));
                        }
                        // A release short of the threshold, e.g. x = 300, snaps the card back to x
                        // = 0 at full opacity; the vertical position is kept.
                        if (layoutParams.x != 0) {
                            layoutParams.x = 0;
                            // View.setAlpha exists only from API 11 onward.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                view.setAlpha(1f);
                            }
                        }
                        try {
                            // Update the layout with new X & Y coordinate
                            if (BeforeCallStartDialog.this.windowManager != null) {
                                windowManager.updateViewLayout(view, layoutParams);
                            }
                        }catch (Exception e){

                        }
                        handled = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New offset = start offset + finger travel; with x = 0 at down and the
                        // finger moving from rawX 100 to 250, x becomes 150.
                        layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
                        layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (layoutParams.x < swipeThreshold || layoutParams.x > -swipeThreshold) {
                                // The checks run in ascending order and the last one that passes
                                // sets the alpha, dropping 0.1 per 40 px: x = 150 passes 40, 80
                                // and 120 and ends at 0.7; within ±40 the alpha is left unchanged,
                                // and beyond ±320 it stays at 0.2.
                                if (layoutParams.x > 40 || layoutParams.x < -40) {
                                    view.setAlpha(0.9f);
                                }
                                if (layoutParams.x > 80 || layoutParams.x < -80) {
                                    view.setAlpha(0.8f);
                                }
                                if (layoutParams.x > 120 || layoutParams.x < -120) {
                                    view.setAlpha(0.7f);
                                }
                                if (layoutParams.x > 160 || layoutParams.x < -160) {
                                    view.setAlpha(0.6f);
                                }
                                if (layoutParams.x > 200 || layoutParams.x < -200) {
                                    view.setAlpha(0.5f);
                                }
                                if (layoutParams.x > 240 || layoutParams.x < -240) {
                                    view.setAlpha(0.4f);
                                }
                                if (layoutParams.x > 280 || layoutParams.x < -280) {
                                    view.setAlpha(0.3f);

                                }
                                if (layoutParams.x > 320 || layoutParams.x < -320) {
                                    view.setAlpha(0.2f);

                                }
                            }
                        }
                        try {
                            // Update the layout with new X & Y coordinate
                            if (BeforeCallStartDialog.this.windowManager != null) {
                                // Applying the new coordinates on each move makes the window
                                // follow the finger.
                                windowManager.updateViewLayout(view, layoutParams);
                            }
                        }catch (Exception e){

                        }
                        handled = true;
                        break;
                }
                // Only down, up and move report the event as handled; other actions return false.
                return handled;
            }
        });
    }

    /**
     * Looks up every card view from rootView, so it must run after the layout has been inflated
     * and added.
     */
    private void bindViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.ivClose);
        profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        simNameView = (TextView) rootView.findViewById(R.id.tvSimName);
        numberView = (TextView) rootView.findViewById(R.id.tvNumber);
        locationView = (TextView) rootView.findViewById(R.id.tvLocation);
        lastCallView = (TextView) rootView.findViewById(R.id.tvLastCall);
        textDrawableImage = (ImageView) rootView.findViewById(R.id.ivTextDrawable);
        backgroundLayout = (RelativeLayout)rootView.findViewById(R.id.loutBg);

        // The name line starts out as country code plus number, e.g. "+91" and "9876543210" give
        // "+919876543210", until a cached or looked-up name replaces it.
        if(phoneNumber!=null && !phoneNumber.equalsIgnoreCase("")){
            nameView.setText(countryCode+phoneNumber);
        }

    }

    /**
     * Reads the cached contact list; an empty stored string yields an empty list, so every number
     * then goes down the lookup branch.
     */
    private void loadContactInfo(){
        if (!ContactPrefs.getContactsJson(context).equals("")) {
            contacts = gson.fromJson(ContactPrefs.getContactsJson(context), contactListType);
        } else {
            contacts = new ArrayList<>();
        }
        // Gson can return null for the cached text, in which case nothing is filled from the cache
        // or the network.
        if(contacts!=null){
            // A probe object with only number and country code is matched against the list, so
            // whether a contact is found depends on how ContactData defines equality.
            ContactData contactData = new ContactData();
            contactData.setPhonenumber(phoneNumber);
            contactData.setCountryCode(countryCode);
            if(contacts.contains(contactData)) {
                if (contacts.indexOf(contactData) != -1) {
                    int index = contacts.indexOf(contactData);
                    String name = contacts.get(index).getName();
                    String location = contacts.get(index).getLocation();
                    String simname = contacts.get(index).getSimname();
                    String imageUrl = contacts.get(index).getPhotoId();
                    // A null name leaves the code-plus-number text from bindViews, while an empty
                    // name hides the line.
                    if(name!=null){
                        if (!name.equalsIgnoreCase("")) {
                            nameView.setText(name);
                        } else {
                            nameView.setVisibility(View.GONE);
                        }
                    }
                    locationView.setText(location);
                    simNameView.setText(simname);
                    if (imageUrl != null && !imageUrl.equals("")) {
                        textDrawableImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(imageUrl).placeholder(R.drawable.contacts_white).into(profileImage);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        textDrawableImage.setVisibility(View.VISIBLE);
                        // A null or empty name throws here, ending this method through the catch
                        // in onStartCommand before the location lookup below.
                        TextDrawable drawable = letterTileBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorPalette.getColor(0));
                        textDrawableImage.setImageDrawable(drawable);
                    }
                    // A cached contact without a location still triggers a details fetch to fill
                    // location and SIM name.
                    if(location == null || location.equals("")) {
                        connected = connectionChecker.isConnected();


                        callerInfoClient.fetchNumberDetails(phoneNumber, countryCode, new CallerInfoClient.ContactInfoCallback() {

                            @Override
                            public void onCountryCode(String code) {

                            }

                            @Override
                            public void onLocation(String location) {
                                // An empty location hides the line so no blank row remains on the
                                // card.
                                if (!location.equalsIgnoreCase("")) {
                                    locationView.setVisibility(View.VISIBLE);
                                    locationView.setText(location);
                                } else {
                                    locationView.setVisibility(View.GONE);
                                    locationView.setText("");
                                }
                            }

                            @Override
                            public void onPhotoId(String photoId) {

                            }

                            @Override
                            public void onSimName(String simName) {
                                if (!simName.equalsIgnoreCase("")) {
                                    simNameView.setText(simName);
                                } else {
                                    simNameView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onDone() {

                            }
                        });
                    }
                }
            }else{
                // Numbers missing from the cache are looked up only with a network connection;
                // offline, the card keeps the number-based defaults.
                connected = connectionChecker.isConnected();


                if(connected) {
                     // searchNumber feeds the client's constructor callback, which sets name and
                     // image, while fetchNumberDetails reports location and SIM name through the
                     // callback below.
                     callerInfoClient.searchNumber(phoneNumber,countryCode);
                    callerInfoClient.fetchNumberDetails(phoneNumber, countryCode, new CallerInfoClient.ContactInfoCallback() {

                        @Override
                        public void onCountryCode(String code) {

                        }

                        @Override
                        public void onLocation(String location) {
                            if (!location.equalsIgnoreCase("")) {
                                locationView.setVisibility(View.VISIBLE);
                                locationView.setText(location);
                            } else {
                                locationView.setText("");
                                locationView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onPhotoId(String photoId) {

                        }

                        @Override
                        public void onSimName(String simName) {
                            if (!simName.equalsIgnoreCase("")) {
                                simNameView.setText(simName);
                            } else {
                                simNameView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onDone() {

                        }
                    });
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the overlay if it is still attached; the catch covers a window manager that no
        // longer holds the view.
        super.onDestroy();
        try{
            if (windowManager != null) {
                if (rootView != null) {
                    windowManager.removeView(rootView);
                    rootView = null;
                }
            }

        }catch (Exception e){

        }
    }

}
