/*
 * Shows a looked-up contact's details, taken from Intent extras: photo, name, number, SIM name,
 * email, location and Facebook. Rows with no value are hidden. onCreate sets up the toolbar and
 * then calls loadIntentExtras, bindViews and populateViews in that order, because populateViews
 * reads both the filled fields and the bound views. Tapping call history, call or message opens
 * the matching screen. Before that, each tap has a one-in-three chance of requesting an
 * interstitial ad, which shows itself once it has loaded.
 */
package com.pelravik.infre.teamworkstto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.util.AdLoadListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class SearchResultActivity extends AppCompatActivity {

    private LinearLayout facebookLayout, emailLayout;
    private TextView nameText, mobileText, simNameText, emailText, callHistoryText, locationText, facebookText;
    private String number;
    /**
     * Starts as an empty string so the name view shows nothing rather than failing if the extras
     * are never read.
     */
    private String name = "";
    private String gender;
    private String spamScore;
    private String spamType;
    private String address;
    /**
     * populateViews treats the literal string "null", not this empty default, as the sign that no
     * email was given.
     */
    private String email = "";
    private String facebook;
    private String twitter;
    private String image;
    private String tags;
    private String lastSeen;
    /**
     * An empty value hides the SIM name view; loadIntentExtras also maps a missing extra to empty.
     */
    private String simName = "";
    /**
     * Keeps its empty default when the location extra is absent, which hides the location row.
     */
    private String location = "";
    private ImageView profileImage, messageIcon;
    private RelativeLayout callLayout;
    /**
     * Set to this activity in onCreate and used later as the context for Picasso and for the
     * launched intents.
     */
    Context context;
    private LinearLayout locationLayout;
    private AppBarLayout appBarLayout;
    /**
     * Holds the most recently requested ad, so its load listener can check and show that same
     * instance.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");


        // The navigation arrow returns RESULT_OK to the caller and closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });


        loadIntentExtras();
        bindViews();
        populateViews();
    }

    /**
     * Missing or empty email, facebook and photo extras become the string "null", which
     * populateViews tests before showing each row. Email and SIM name are trimmed.
     */
    private void loadIntentExtras() {
        if (getIntent() != null) {
            try {
                number = getIntent().getStringExtra("phonenum");
                name = getIntent().getStringExtra("name");
                gender = getIntent().getStringExtra("gender");
                spamScore = getIntent().getStringExtra("spamScore");
                spamType = getIntent().getStringExtra("spamType");
                address = getIntent().getStringExtra("address");
                email = TextUtils.isEmpty(getIntent().getStringExtra("email")) ? "null" : getIntent().getStringExtra("email").trim();
                facebook = TextUtils.isEmpty(getIntent().getStringExtra("facebook")) ? "null" : getIntent().getStringExtra("facebook");
                twitter = getIntent().getStringExtra("twitter");
                image = TextUtils.isEmpty(getIntent().getStringExtra("photo")) ? "null" : getIntent().getStringExtra("photo");
                tags = getIntent().getStringExtra("tags");
                lastSeen = getIntent().getStringExtra("lastSeen");
                simName = TextUtils.isEmpty(getIntent().getStringExtra("simname")) ? "" : getIntent().getStringExtra("simname").trim();
                // If the location extra is absent, trim throws. The catch below then swallows it,
                // and location keeps its empty default. Every other field has already been
                // assigned by this point.
                location = getIntent().getStringExtra("location").trim();
            } catch (Exception e) {
            }
        }
    }

    private void bindViews() {
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        messageIcon = (ImageView) findViewById(R.id.iv_msg);
        nameText = (TextView) findViewById(R.id.tv_name);
        mobileText = (TextView) findViewById(R.id.tvMobileno);
        simNameText = (TextView) findViewById(R.id.tvSimname);
        emailText = (TextView) findViewById(R.id.tvEmail);
        callHistoryText = (TextView) findViewById(R.id.call_history);
        locationText = (TextView) findViewById(R.id.tvlocation);
        facebookText = (TextView) findViewById(R.id.tvFacebook);

        callLayout = (RelativeLayout) findViewById(R.id.call_layout);

        locationLayout = (LinearLayout) findViewById(R.id.lout_location);
        facebookLayout = (LinearLayout) findViewById(R.id.lout_facebook);
        emailLayout = (LinearLayout) findViewById(R.id.lout_email);
    }

    private void populateViews() {

        // Given a photo URL, Picasso loads it asynchronously and shows contacts_white if loading
        // fails. Without a photo, the placeholder image and a different app bar background are
        // used.
        if (!image.equalsIgnoreCase("null")) {
            Picasso.with(context).load(image).error(R.drawable.contacts_white).into(profileImage);
            appBarLayout.setBackgroundResource(R.drawable.iv_callerid_back);
        } else {
            profileImage.setImageResource(R.drawable.contacts_white);
            appBarLayout.setBackgroundResource(0);
            appBarLayout.setBackgroundResource(R.drawable.drawable_dialogue);
        }
        nameText.setText(name);
        mobileText.setText(number);
        // Example: an extra of "  " is trimmed to "" in loadIntentExtras, so the view is removed
        // from the layout.
        if (!simName.equalsIgnoreCase("")) {
            simNameText.setText(simName);
        } else {
            simNameText.setVisibility(View.GONE);
        }

        callHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // nextInt(3) returns 0, 1 or 2, so only a value of 1 triggers an ad, about one tap
                // in three. The screen change below happens either way.
                Random r = new Random();
                int ran = r.nextInt(3);
                Log.e("call_hystory_main", "contactkist" + ran);
                if (ran == 1) {
                    showInterstitialAd();
                }

                // The called screen receives the number under the key "num".
                Intent intent = new Intent(context, SpecificCallHistoryActivity.class);
                intent.putExtra("num", number);
                startActivity(intent);
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Random r = new Random();
                int ran = r.nextInt(3);
                Log.e("call_hystory_main", "contactkist" + ran);
                if (ran == 1) {
                    showInterstitialAd();
                }
                // On Android, ACTION_CALL places the call directly without showing the dialer and
                // requires the CALL_PHONE permission.
                Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
                phoneCallIntent.setData(Uri.parse("tel:" + number));
                startActivity(phoneCallIntent);
            }
        });


        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random r = new Random();
                int ran = r.nextInt(3);
                Log.e("call_hystory_main", "contactkist" + ran);
                if (ran == 1) {
                    showInterstitialAd();
                }

                // An "sms" URI opens a messaging app with the number as recipient.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));

            }
        });



        // The comparison ignores case, so "NULL" is also treated as no email.
        if (!email.equalsIgnoreCase("null")) {
            emailText.setText(email);
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        if (!location.equalsIgnoreCase("")) {
            locationText.setText(location);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // Like email, Facebook uses the "null" marker set in loadIntentExtras to decide whether to
        // hide its row.
        if (!facebook.equalsIgnoreCase("null")) {
            facebookText.setText(facebook);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Each call builds a new ad from the unit ID in the string resources and replaces the field.
     * Loading is asynchronous, so the ad is shown from the listener's onAdLoaded, not here.
     */
    public void showInterstitialAd() {

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The ad is shown only when the SDK reports it as ready.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only passed on to the base listener, so no ad appears and
                // nothing is retried.
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

}
