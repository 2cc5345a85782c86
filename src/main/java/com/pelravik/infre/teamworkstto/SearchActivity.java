/*
 * Looks up a typed phone number and shows who it belongs to, checking a locally stored contact
 * list before asking a remote caller-info service. Entering a search in the keyboard calls
 * searchNumber, which puts the screen into a loading state, records the trimmed number and hands
 * it to searchContact; a local match or a successful remote reply fills the shared contact fields
 * and ends in showContactInfo. That method renders the result, saves it to search history and,
 * through saveContact, adds it to the stored contact list. A separate number-details request fills
 * the carrier, location, country and state. Each of these steps writes extras into one shared
 * detailIntent, which tapping the result opens. Interstitial ads are shown at random on opening
 * and clearing, and on every editor action.
 */
package com.pelravik.infre.teamworkstto;

import cz.msebera.android.httpclient.Header;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.example.adapter.SearchHistoryAdapter;
import com.example.object.ContactData;
import com.example.object.SearchHistory;
import com.example.service.CallerInfoClient;
import com.example.util.AdLoadListener;
import com.example.util.ContactPrefs;
import com.example.util.NetworkChecker;
import com.example.util.PhoneActions;
import com.example.util.ReviewPrompt;
import com.example.util.SearchHistoryStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Results of the latest search live in instance fields (contactName, email, image, gender and the
 * rest), and every UI path reads those fields rather than passing values along, so each lookup
 * path must set them before it calls showContactInfo.
 */
public class SearchActivity extends AppCompatActivity {
    private ImageView clearButton, profileImage, profileDrawable;
    private CountryCodePicker countryPicker;
    private TextView nameText, numberText, simNameText, locationText;
    private NetworkChecker networkChecker;
    private boolean connected;
    private ProgressBar loadingBar;
    private RelativeLayout searchResultLayout, searchHistoryLayout;
    private TextView noDataText;
    Context context;
    private Intent detailIntent;
    private RecyclerView historyRecyclerView;
    private String contactName = "";
    private SearchHistoryStore historyStore;
    private InterstitialAd interstitialAd;
    private TextDrawable.IBuilder drawableBuilder;
    private Gson gson;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private String searchedNumber = "";
    private SearchHistoryAdapter historyAdapter;
    public EditText searchBar;
    CallerInfoClient callerInfoClient;
    /**
     * Filled only by a successful remote reply; a local match sets the non-contact ones back to
     * null so values from an earlier remote result do not reach the detail screen.
     */
    String number, gender, spamScore, spamType, address, tags, lastSeen;
    /**
     * Set by the onCountry and onState callbacks of the number-details request; saveContact stores
     * whatever values those callbacks last wrote.
     */
    private String country = "", state = "";

    /**
     * These start as the literal text "null", and the checks below treat both "null" and "" as
     * missing, so a JSON string "null" from the service counts as absent too.
     */
    String email = "null", facebook = "null", twitter = "null", image = "null";

    /**
     * Gson needs this captured generic type to rebuild a List of ContactData from the stored JSON;
     * a plain class literal would lose the element type.
     */
    Type contactListType = new TypeToken<List<ContactData>>() { }.getType();

    /**
     * Returns the _ID of the last row the contacts provider matches for the number, for example
     * the id of the only saved contact with that number. It starts from a random int, so when
     * nothing matches or the query throws, that random value is what the caller gets.
     */
    public static int lookupContactId(String number, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Random rand = new Random();
        int orgId = rand.nextInt();
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID
            }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    orgId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return orgId;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        // The analytics event is sent only when the Fabric SDK has been initialized, which keeps
        // the call off an uninitialized client.
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("Search Activity open"));
        }
        // initViews must run before setupHistoryList, since it sets context and historyStore,
        // which the history list reads.
        initViews();

        // Show an interstitial on roughly one in three openings
        Random rand = new Random();
        int r = rand.nextInt(3);
        if (r == 1) {
            showAd();
        }

        setupHistoryList();
    }

    /**
     * Builds the history RecyclerView from the saved searches. historyAdapter is created only when
     * getHistories returns a list, and the text and clear handlers wrap their adapter calls in try
     * blocks because of this.
     */
    private void setupHistoryList() {
        historyRecyclerView = findViewById(R.id.search_history_recyclerview);        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        historyRecyclerView.setLayoutManager(mLayoutManager);

        List<SearchHistory> histories = historyStore.getHistories();
        // specify an adapter
        if (histories != null) {
            historyAdapter = new SearchHistoryAdapter(histories, context);
            historyRecyclerView.setAdapter(historyAdapter);
        }

        for (SearchHistory history : histories) {
            Log.d("Data", "SearchHistory :- " + history.getName() + " - " + history.getNumber());
        }
    }

    /**
     * Binds every view, creates the helpers that later methods share (network checker, Gson,
     * history store, detail intent, caller-info client) and wires all input handlers. Nothing else
     * may run before this, because every other method uses these fields.
     */
    private void initViews() {
        context = this;
        networkChecker = new NetworkChecker(context);
        gson = new Gson();
        drawableBuilder = TextDrawable.builder().round();
        historyStore = new SearchHistoryStore(context);
        detailIntent = new Intent(context, SearchResultActivity.class);

        loadingBar = findViewById(R.id.pb_loading);
        searchResultLayout = findViewById(R.id.apiSearchResult);
        searchHistoryLayout = findViewById(R.id.searchHistory);
        noDataText = findViewById(R.id.tv_nodatafound);
        profileImage = findViewById(R.id.ivProfile);
        profileDrawable = findViewById(R.id.ivProfileDrawable);
        nameText = findViewById(R.id.tv_name);
        numberText = findViewById(R.id.mobilenumber);
        simNameText = findViewById(R.id.simname);
        locationText = findViewById(R.id.location);
        countryPicker = findViewById(R.id.spCountryPicker);

        // The stored default must parse as a decimal country calling code; a non-numeric value
        // makes parseInt throw and onCreate fails.
        countryPicker.setCountryForPhoneCode(Integer.parseInt(PhoneActions.getValue(this, "param_valid_defaultcountry_code")));

        ImageView backButton = findViewById(R.id.left_action);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clearButton = findViewById(R.id.clear_btn);
        clearButton.setVisibility(View.GONE);
        // Clearing resets the screen to the history view and reloads the history from storage, so
        // entries saved by the last search show up. The ad shows when nextInt(5) returns 1, one
        // chance in five.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random rand = new Random();
                int r = rand.nextInt(5);
                if (r == 1) {
                    showAd();
                }
                searchBar.setText("");
                clearButton.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                searchHistoryLayout.setVisibility(View.VISIBLE);

                try {
                    List<SearchHistory> histories = historyStore.getHistories();
                    if (histories != null) {
                        historyAdapter.updateHistories(histories);
                    }
                } catch (Exception e) {

                }
            }
        });
        searchBar = findViewById(R.id.search_bar_text);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears only while the field has text, and each keystroke
                // narrows the history list to entries matching the current text.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                try {
                    historyAdapter.filterHistories(s.toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The ad request is made for every editor action, before the action id is checked,
                // so even non-search actions start an ad load.
                showAd();
                boolean handled = false;
                // Only the keyboard's search action is consumed (true is returned); other actions
                // return false and go on to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(textView.getText())) {
                        searchNumber(textView.getText());
                    } else {
                        Toast.makeText(context, "Please enter number", Toast.LENGTH_SHORT).show();
                    }

                    handled = true;
                }
                return handled;
            }
        });
        // Handles the remote lookup that searchOnline starts. onFinish hides the loader whatever
        // the outcome, and onSuccess and onFailure decide whether the result or the no-data
        // message is shown.
        callerInfoClient = new CallerInfoClient(this, new CallerInfoClient.ContactLookupCallback() {
            @Override
            public void onFinish() {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before JSON parsing.
                String result = new String(bytes);
                noDataText.setVisibility(View.GONE);

                Handler handler = new Handler();
                // Two seconds after any successful reply, the review prompt appears if
                // MainActivity.isActive is set; clearing the flag afterwards keeps it from
                // appearing again on the next search.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (MainActivity.isActive) {
                            ReviewPrompt prompt = new ReviewPrompt(SearchActivity.this);
                            prompt.show();
                            MainActivity.isActive = false;
                        }
                    }
                }, 2000);

                try {
                    Log.d("Responce", "Data Responce :- " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a status_code of "1" counts as a hit. getString throws when any listed
                    // key is missing, and the catch then shows the no-data message instead of a
                    // partial result.
                    if (jsonObject.getString("status_code").equalsIgnoreCase("1")) {
                        JSONObject object = jsonObject.getJSONObject("info");
                        number = object.getString("number");
                        contactName = object.getString("name");
                        gender = object.getString("gender");
                        spamScore = object.getString("spamScore");
                        spamType = object.getString("spamType");
                        address = object.getString("address");
                        email = object.getString("email");
                        facebook = object.getString("facebook");
                        twitter = object.getString("twitter");
                        image = object.getString("image");
                        tags = object.getString("tags");
                        lastSeen = object.getString("lastSeen");

                        // All twelve fields are assigned above before this call, because
                        // showContactInfo and the click handler read them from the instance.
                        showContactInfo();
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    searchResultLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                loadingBar.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

            }
        });

        // Defaults for extras that the number-details callbacks may overwrite later; "Not
        // Determine" matches the value onCountry uses when the country comes back empty.
        detailIntent.putExtra("country", "Not Determine");
        detailIntent.putExtra("simname", "");

        searchResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!contactName.equalsIgnoreCase("") || !contactName.equalsIgnoreCase("null")) {

                    // Copies the current result fields into the shared intent at tap time, so the
                    // detail screen gets whatever the latest lookup left in them, together with
                    // the number, contactId and details extras set earlier.
                    detailIntent.putExtra("name", contactName);
                    detailIntent.putExtra("gender", gender);
                    detailIntent.putExtra("spamScore", spamScore);
                    detailIntent.putExtra("spamType", spamType);
                    detailIntent.putExtra("address", address);
                    detailIntent.putExtra("email", email);
                    detailIntent.putExtra("facebook", facebook);
                    detailIntent.putExtra("twitter", twitter);
                    detailIntent.putExtra("image", image);
                    detailIntent.putExtra("tags", tags);
                    detailIntent.putExtra("lastSeen", lastSeen);

                    detailIntent.putExtra("lat", "");
                    detailIntent.putExtra("code", countryPicker.getSelectedCountryCode().toString());
                    detailIntent.putExtra("longi", "");
                    detailIntent.putExtra("location", "");

                    // The photo extra is an empty string when no image URL is known, so the detail
                    // screen never gets the text "null".
                    if (!image.equalsIgnoreCase("null") && !image.equalsIgnoreCase("")) {
                        detailIntent.putExtra("photo", image);
                    } else {
                        detailIntent.putExtra("photo", "");
                    }

                    detailIntent.putExtra("time", "");
                    startActivity(detailIntent);
                }
            }
        });

    }

    /**
     * Renders the contact fields on the result card, saves history and the contact when the name
     * is real, and picks between a remote photo and a letter avatar. Callers are the local-match
     * path in searchContact and the remote onSuccess handler.
     */
    public void showContactInfo() {
        searchResultLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);

        // A name of "" or "null" means the service knew the number but not the owner, so the
        // no-data message replaces the card.
        if (contactName.equalsIgnoreCase("") || contactName.equalsIgnoreCase("null")) {
            noDataText.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
        }

        nameText.setText(contactName);

        //Save history
        if (searchedNumber != null || !searchedNumber.equalsIgnoreCase("")) {
            // A fresh one-element list is passed to saveHistories, so how it merges with older
            // entries is up to SearchHistoryStore.
            ArrayList<SearchHistory> histories = new ArrayList<>();
            SearchHistory history = new SearchHistory();
            history.setCountryCode(countryPicker.getSelectedCountryCode().toString());
            history.setNumber(searchedNumber);
            if (!contactName.equalsIgnoreCase("") || !contactName.equalsIgnoreCase("null")) {
                history.setName(contactName);
            }
            if (!image.equalsIgnoreCase("null") && !image.equalsIgnoreCase("")) {
                history.setImage(image);
            }
            // History and the contact are saved only for a real name; for example, a reply with
            // name "null" is shown as no data and nothing is stored.
            if (!contactName.equalsIgnoreCase("null") && !contactName.equalsIgnoreCase("")) {
                histories.add(history);
                historyStore.saveHistories(histories);

                //Save API number in contact
                saveContact();
            }
        }

        // Image
        try {
            // With no image URL the avatar is the first letter of the upper-cased name, with a
            // color taken from the Material palette keyed on the name, so one name always gets the
            // same color.
            if (image.equalsIgnoreCase("null") || image.equalsIgnoreCase("")) {
                profileImage.setVisibility(View.GONE);
                profileDrawable.setVisibility(View.VISIBLE);
                TextDrawable drawable = drawableBuilder.build(String.valueOf(contactName.toUpperCase().charAt(0)), colorGenerator.getColor(contactName));
                profileDrawable.setImageDrawable(drawable);
            } else {
                // Picasso loads the URL asynchronously and shows the contacts drawable while
                // loading and on error.
                Picasso.with(context).load(image).placeholder(R.drawable.contacts).error(R.drawable.contacts).into(profileImage);
                profileImage.setVisibility(View.VISIBLE);
                profileDrawable.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            Log.d("Dta", "Error" + e.getMessage());
            profileImage.setVisibility(View.GONE);
            profileDrawable.setVisibility(View.VISIBLE);
            TextDrawable drawable = drawableBuilder.build(String.valueOf(contactName.toUpperCase().charAt(0)), colorGenerator.getColor(contactName));
            profileDrawable.setImageDrawable(drawable);
        }

        try {
            // Runs the photo-or-letter choice a second time; in this block a failure falls back to
            // the fixed contacts_s drawable.
            if (!contactName.equalsIgnoreCase("null") || !contactName.equalsIgnoreCase("")) {
                if (!image.equalsIgnoreCase("null") && !image.equalsIgnoreCase("")) {
                    Picasso.with(context).load(image).into(profileImage);
                    profileImage.setVisibility(View.VISIBLE);
                    profileDrawable.setVisibility(View.GONE);
                } else {
                    profileImage.setVisibility(View.GONE);
                    profileDrawable.setVisibility(View.VISIBLE);
                    TextDrawable drawable = drawableBuilder.build(String.valueOf(contactName.toUpperCase().charAt(0)), colorGenerator.getColor(contactName));
                    profileDrawable.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            profileDrawable.setImageResource(R.drawable.contacts_s);
        }

    }

    /**
     * Adds the searched number to the stored contact list as an API-searched contact, unless an
     * equal entry already exists. Matching uses contains, so it depends on ContactData's equals
     * for an entry built from only a number and country code.
     */
    private void saveContact() {
        ArrayList<ContactData> contactData_Got = null;
        // An empty stored string means no list has been saved yet, so an empty list is used
        // instead of parsing.
        if (ContactPrefs.getContactsJson(getApplicationContext()).equals("")) {
            contactData_Got = new ArrayList<>();
        } else {
            contactData_Got = gson.fromJson(ContactPrefs.getContactsJson(getApplicationContext()), contactListType);
        }

        if (contactData_Got != null) {
            try {
                ContactData data = new ContactData();
                data.setPhonenumber(searchedNumber);
                data.setCountryCode(countryPicker.getSelectedCountryCode().toString());

                // Only a new number is stored, so searching the same number twice leaves one
                // entry, and the first name saved is kept.
                if (!contactData_Got.contains(data)) {
                    data.setFlag(data.API_SEARCHED_CONTACT);
                    data.setName(contactName);
                    data.setPhonenumber(searchedNumber);
                    data.setCountryCode(countryPicker.getSelectedCountryCode().toString());
                    // Remote results have no coordinates or time, so zero and empty values are
                    // stored.
                    data.setLat(0.0);
                    data.setLongi(0.0);
                    data.setTime("");

                    if (!email.equalsIgnoreCase("null") && !email.equalsIgnoreCase("")) {
                        data.setEmail(email);
                    } else {
                        data.setEmail("");
                    }

                    if (!image.equalsIgnoreCase("") && !image.equalsIgnoreCase("null")) {
                        data.setPhotoId(image);
                    } else {
                        data.setPhotoId("");
                    }
                    // The sim name comes from the text view, so it holds whatever the
                    // number-details request had written to it before this point.
                    data.setSimname(simNameText.getText().toString().trim());

                    data.setState(state);
                    data.setCountry(country);
                    data.setLocation("");

                    contactData_Got.add(data);
                    // The whole list is written back as one JSON string, replacing the stored
                    // value.
                    ContactPrefs.saveContactsJson(context, new Gson().toJson(contactData_Got));
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Starts a search from the text the user entered. It hides the keyboard, puts the screen into
     * the loading state, records the number and hands off to searchContact.
     */
    public void searchNumber(CharSequence charSequence) {

        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("Contact Searched"));
        }

        numberText.setText(charSequence.toString());
        // Puts the cursor at the end of the trimmed text; for " 98765 " that is position 5.
        searchBar.setSelection(charSequence.toString().trim().length());

        searchHistoryLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);     // For Loader
        searchResultLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        // Resets the message text, because searchOnline may have changed it to the connection
        // warning during an earlier search.
        noDataText.setText("No data found");

        // searchedNumber must be set before searchContact, since showContactInfo and saveContact
        // read it to save history and the contact.
        searchedNumber = charSequence.toString().trim();
        detailIntent.putExtra("number", charSequence.toString().trim());
        detailIntent.putExtra("phonenum", "" + charSequence.toString().trim());
        // The contact id is a random number when the number is not in the device contacts (see
        // lookupContactId).
        detailIntent.putExtra("contactId", "" + lookupContactId(charSequence.toString().trim(), context));
        searchContact(charSequence.toString().trim(), countryPicker.getSelectedCountryCode().toString());

    }


    /**
     * Tries the stored contact list first. A match fills the result fields from the stored entry
     * and shows it at once; an empty list, a failed parse or no match goes to searchOnline. The
     * number-details request at the end runs on every path.
     */
    public void searchContact(String phonenumber, String countrycode) {
        ArrayList<ContactData> contactData_Got = null;
        if (!ContactPrefs.getContactsJson(getApplicationContext()).equals("")) {
            contactData_Got = gson.fromJson(ContactPrefs.getContactsJson(getApplicationContext()), contactListType);
        } else {
            contactData_Got = new ArrayList<>();
        }

        if (contactData_Got != null) {
            // An empty stored list skips matching and goes straight to the online search.
            if (contactData_Got.size() > 0) {
                try {
                    ContactData data = new ContactData();
                    data.setPhonenumber(phonenumber);
                    data.setCountryCode(countrycode);

                    if (contactData_Got.contains(data)) {
                        int position = contactData_Got.indexOf(data);
                        if (position != -1) {
                            int index = contactData_Got.indexOf(data);
                            String name = contactData_Got.get(index).getName();
                            contactData_Got.get(index).getSimname();
                            contactData_Got.get(index).getState();
                            contactData_Got.get(index).getLocation();
                            contactData_Got.get(index).getLat();
                            contactData_Got.get(index).getLongi();

                            try {
                                // An entry saved without an email gives "" here, so the detail
                                // screen never receives a missing value from this path.
                                email = contactData_Got.get(index).getEmail();
                            } catch (Exception e) {
                                email = "";
                            }

                            String photo_id = contactData_Got.get(index).getPhotoId();

                            contactName = name;
                            // A stored entry has none of the spam or social fields, so they are
                            // cleared; otherwise the previous remote result's values would reach
                            // the detail screen.
                            gender = spamScore = spamType = address = tags = lastSeen = null;
                            facebook = twitter = "null";

                            // A missing or empty photo id becomes "", which the image checks in
                            // showContactInfo treat as no photo.
                            if (photo_id == null || photo_id.equals("")) {
                                image = "";
                            } else {
                                image = photo_id;
                            }

                            showContactInfo();


                        }
                    } else {
                        searchOnline(phonenumber);
                    }
                } catch (Exception e) {

                    searchHistoryLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);     // For Loader
                    searchResultLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                searchOnline(phonenumber);
            }
        } else {
            searchOnline(phonenumber);
        }

        // Runs on every search, local hit or not, and its callbacks fill the details text views
        // and extras as each value arrives.
        callerInfoClient.fetchNumberDetails(phonenumber, countryPicker.getSelectedCountryCode().toString(), new CallerInfoClient.ContactInfoCallback() {
            @Override
            public void onSimName(String result) {
                if (!result.equalsIgnoreCase("")) {
                    simNameText.setText(result);
                    detailIntent.putExtra("simname", result);
                } else {
                    simNameText.setText("");
                    // An empty sim name hides the text view as well as clearing it.
                    simNameText.setVisibility(View.GONE);
                    detailIntent.putExtra("simname", "");
                }
            }

            @Override
            public void onLocation(String result) {
                if (!result.equalsIgnoreCase("")) {
                    locationText.setText(result);
                    detailIntent.putExtra("location", result);
                } else {
                    locationText.setText("");
                    detailIntent.putExtra("location", "");
                }
            }

            @Override
            public void onCountry(String result) {
                if (!result.equalsIgnoreCase("")) {
                    country = result;
                    detailIntent.putExtra("country", result);
                } else {
                    // An empty country is stored as "Not Determine", the same default the intent
                    // starts with, so saveContact and the detail screen get a readable value.
                    country = "Not Determine";
                    detailIntent.putExtra("country", country);
                }
            }

            @Override
            public void onState(String result) {
                if (!result.equalsIgnoreCase("")) {
                    state = result;
                    detailIntent.putExtra("state", result);
                } else {
                    state = "";
                    detailIntent.putExtra("state", state);
                }
            }

            @Override
            public void onDone() {

            }
        });
    }


    /**
     * Starts the remote lookup whose reply arrives in the CallerInfoClient callback set up in
     * initViews. Without a connection it shows a connection message in the no-data view and makes
     * no request.
     */
    public void searchOnline(String number) {
        connected = networkChecker.isConnected();
        if (connected) {
            try {
                // This only starts the request; the loader stays visible until the onFinish
                // callback hides it.
                callerInfoClient.searchNumber(number, countryPicker.getSelectedCountryCode().toString());
            } catch (Exception e) {
                searchHistoryLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);     // For Loader
                searchResultLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } else {
            loadingBar.setVisibility(View.GONE);     // For Loader
            searchResultLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("Please check your internet connection.");
        }
    }

    public void showAd() {
        // Each call makes a new InterstitialAd and replaces the field, so the listener's isLoaded
        // check looks at whichever ad was created last.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The ad shows as soon as it loads, whatever screen state it interrupts; a load failure is
        // only passed on to AdLoadListener.
        interstitialAd.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen loses focus, so it does not stay over the next
        // screen.
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

}
