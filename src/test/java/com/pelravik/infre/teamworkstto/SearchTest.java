package com.pelravik.infre.teamworkstto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.object.ContactData;
import com.example.service.CallerInfoClient;
import com.example.util.ContactPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Number search, contact details, and what a number itself tells (CallerInfoClient). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestPhone.install();
        // MainActivity.isActive is static and outlives a test, so it is cleared here and in
        // tearDown; only the review-prompt test turns it on.
        MainActivity.isActive = false;
        TestPhone.signIn("91", "9812300100", "Sara", "Searcher");
        // The one saved contact, Asha Rao at 9812300101, is what the searches below answer locally
        // without the backend.
        ContactPrefs.saveContactsJson(app, new Gson().toJson(Arrays.asList(TestPhone.saved("Asha Rao", "9812300101"))));
    }

    @After
    public void tearDown() {
        MainActivity.isActive = false;
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(SearchActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the number and presses the keyboard's search key, then waits for the answer. */
    private static void search(final SearchActivity activity, String number) throws Exception {
        activity.searchBar.setText(number);
        activity.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The answer arrives asynchronously, so the helper polls until the loading spinner is
        // hidden again.
        TestPhone.waitFor(() -> !shown(activity, R.id.pb_loading));
    }

    private static SearchActivity openSearch() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @Test
    public void searchAnswersSavedNumbersLocallyFindsOthersOnTheBackendAndKeepsThem() throws Exception {
        TestPhone.register("91", "9812300102", "secret1", "Ravi", "Kumar");
        final SearchActivity activity = openSearch();

        search(activity, "9812300101");
        assertTrue(shown(activity, R.id.apiSearchResult));
        assertEquals("Asha Rao", text(activity, R.id.tv_name));

        search(activity, "9812300102");
        assertTrue(shown(activity, R.id.apiSearchResult));
        assertEquals("Ravi Kumar", text(activity, R.id.tv_name));
        assertEquals("9812300102", text(activity, R.id.mobilenumber));
        assertEquals("Idea", text(activity, R.id.simname));
        assertEquals("India", text(activity, R.id.location));
        List<ContactData> contacts = new Gson().fromJson(ContactPrefs.getContactsJson(app),
                new TypeToken<List<ContactData>>() { }.getType());
        // The lookup key has an empty name, so this finds the entry only if ContactData equality
        // goes by number alone.
        ContactData found = contacts.get(contacts.indexOf(TestPhone.saved("", "9812300102")));
        assertEquals("Ravi Kumar", found.getName());
        // A number found on the backend is stored with the API_SEARCHED_CONTACT flag, next to the
        // locally saved contact.
        assertEquals(ContactData.API_SEARCHED_CONTACT, found.getFlag());
        assertEquals("Idea", found.getSimname());

        activity.findViewById(R.id.clear_btn).performClick();
        assertTrue(shown(activity, R.id.searchHistory));
        assertFalse(shown(activity, R.id.apiSearchResult));
        ListView history = activity.findViewById(R.id.search_history_recyclerview);
        ListAdapter rows = history.getAdapter();
        // Two searches give two history rows, newest first: 9812300102 (Ravi Kumar) above
        // 9812300101.
        assertEquals(2, rows.getCount());
        View newest = rows.getView(0, null, history);
        assertEquals("Ravi Kumar", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());

        // Typing filters the history, and "0101" matches only 9812300101, so one row remains.
        activity.searchBar.setText("0101");
        assertEquals(1, rows.getCount());
        assertEquals("9812300101",
                ((TextView) rows.getView(0, null, history).findViewById(R.id.mobilenumber)).getText().toString());

        // The filter is cleared first so row 0 is again Ravi Kumar; clicking a row reruns its
        // search and fills the bar.
        activity.searchBar.setText("");
        rows.getView(0, null, history).performClick();
        TestPhone.waitFor(() -> !shown(activity, R.id.pb_loading));
        assertEquals("9812300102", activity.searchBar.getText().toString());
        assertTrue(shown(activity, R.id.apiSearchResult));
        assertEquals("Ravi Kumar", text(activity, R.id.tv_name));

        // a saved number's details carry none of the backend's fields of an earlier search
        search(activity, "9812300101");
        activity.findViewById(R.id.apiSearchResult).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Asha Rao", details.getStringExtra("name"));
        assertNull(details.getStringExtra("gender"));
    }

    @Test
    public void emptyUnknownAndOfflineSearchesEachGiveTheirMessage() throws Exception {
        SearchActivity activity = openSearch();

        // An empty search only shows a toast and never shows the spinner, so there is nothing to
        // wait for.
        activity.searchBar.setText("");
        activity.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());

        // No account is registered for 9812300109, so the backend has no answer.
        search(activity, "9812300109");
        assertTrue(shown(activity, R.id.tv_nodatafound));
        assertFalse(shown(activity, R.id.apiSearchResult));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same view shows the connection message instead of "no data".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(activity, "9812300108");
        assertTrue(shown(activity, R.id.tv_nodatafound));
        assertEquals("Please check your internet connection.", text(activity, R.id.tv_nodatafound));
    }

    @Test
    public void theReviewPromptShowsOnceAfterTheMainScreenWhenASearchAnswers() throws Exception {
        TestPhone.register("91", "9812300103", "secret1", "Rita", "Review");
        MainActivity.isActive = true;
        SearchActivity activity = openSearch();

        search(activity, "9812300103");
        // The prompt is posted with a delay, so none exists right after the answer; idling the
        // main looper two seconds brings it up.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertEquals("Rate us", shadowOf(prompt).getTitle().toString());
        // Showing the prompt clears the flag, which is why the second search adds no dialog and
        // exactly one has been shown.
        assertFalse(MainActivity.isActive);

        search(activity, "9812300103");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSearchResultOpensTheDetailsWhoseControlsCallMessageAndListTheCalls() throws Exception {
        SearchActivity search = openSearch();
        search(search, "9812300101");
        search.findViewById(R.id.apiSearchResult).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), details.getComponent().getClassName());

        // The details screen is built from the intent the search screen sent, so it sees exactly
        // those extras.
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, details).setup().get();
        assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("9812300101", ((TextView) activity.findViewById(R.id.tvMobileno)).getText().toString());
        assertEquals("Idea", ((TextView) activity.findViewById(R.id.tvSimname)).getText().toString());

        activity.findViewById(R.id.call_layout).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9812300101", call.getDataString());
        activity.findViewById(R.id.iv_msg).performClick();
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms", message.getData().getScheme());
        assertEquals("9812300101", message.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.call_history).performClick();
        Intent calls = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecificCallHistoryActivity.class.getName(), calls.getComponent().getClassName());
        assertEquals("9812300101", calls.getStringExtra("num"));

        // the contact lists and the popup send these extras only: no email, no facebook, an empty picture
        Intent fromList = new Intent(app, SearchResultActivity.class).putExtra("phonenum", "9812300101")
                .putExtra("name", "Asha Rao").putExtra("simname", "Idea").putExtra("location", "Pune")
                .putExtra("photo", "");
        SearchResultActivity listed = Robolectric.buildActivity(SearchResultActivity.class, fromList).setup().get();
        assertEquals("Asha Rao", ((TextView) listed.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("9812300101", ((TextView) listed.findViewById(R.id.tvMobileno)).getText().toString());
        assertEquals("Idea", ((TextView) listed.findViewById(R.id.tvSimname)).getText().toString());
        assertEquals(View.GONE, listed.findViewById(R.id.lout_email).getVisibility());
        assertEquals(View.GONE, listed.findViewById(R.id.lout_facebook).getVisibility());
    }

    private static Map<String, String> details(String number, String cc) {
        // The map is read as soon as fetchNumberDetails returns, so every callback, including
        // onDone, must arrive before it returns.
        final Map<String, String> got = new HashMap<>();
        new CallerInfoClient(RuntimeEnvironment.getApplication(), null).fetchNumberDetails(number, cc,
                new CallerInfoClient.ContactInfoCallback() {
                    @Override public void onSimName(String v) { got.put("sim", v); }
                    @Override public void onLocation(String v) { got.put("location", v); }
                    @Override public void onCountry(String v) { got.put("country", v); }
                    @Override public void onState(String v) { got.put("state", v); }
                    @Override public void onCountryCode(String v) { got.put("cc", v); }
                    @Override public void onDone() { got.put("done", "yes"); }
                });
        return got;
    }

    @Test
    public void numberDetailsComeFromTheNumberForEachCountryAndNumbersSplitByTheirCode() {
        // Place, state and country come from the number and its code alone, with no backend call.
        Map<String, String> us = details("6502530000", "1");
        assertEquals("Mountain View, CA", us.get("location"));
        assertEquals("CA", us.get("state"));
        assertEquals("United States", us.get("country"));
        assertEquals("1", us.get("cc"));
        assertEquals("yes", us.get("done"));

        Map<String, String> india = details("9876543210", "91");
        assertEquals("India", india.get("country"));
        assertEquals("Airtel", india.get("sim"));
        assertEquals("91", india.get("cc"));

        // An empty number yields "Not Determine" as the country and empty strings, not null, for
        // sim and state.
        Map<String, String> none = details("", "91");
        assertEquals("Not Determine", none.get("country"));
        assertEquals("", none.get("sim"));
        assertEquals("", none.get("state"));

        // A leading "+" code overrides the default one, a trunk "0" is dropped in favour of the
        // default, and a text sender ID passes through unchanged.
        assertArrayEquals(new String[]{"2079460958", "44"}, CallerInfoClient.splitNumber("+44 20 7946 0958", "91"));
        assertArrayEquals(new String[]{"9812300101", "91"}, CallerInfoClient.splitNumber("09812300101", "91"));
        assertArrayEquals(new String[]{"VM-AIRTEL", "91"}, CallerInfoClient.splitNumber("VM-AIRTEL", "91"));
    }
}
