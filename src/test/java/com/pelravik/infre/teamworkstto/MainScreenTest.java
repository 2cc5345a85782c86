package com.pelravik.infre.teamworkstto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.example.fragment.AppFragment;
import com.example.fragment.CallHistoryFragment;
import com.example.fragment.ContactsFragment;
import com.example.fragment.DialerFragment;
import com.example.fragment.LocationFragment;
import com.example.object.ContactData;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The main screen, contacts, dialer, locations and apps: the tabs of MainActivity on a phone with contacts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestPhone.install();
        TestPhone.addContact("Zoe Adams", "+1 650-253-0000");
        // The numbers come in different forms: international with spaces, national with a leading
        // 0, and a UK number.
        TestPhone.addContact("Chitra Rao", "09812345678");
        TestPhone.addContact("Amit Kumar", "09876543210");
        TestPhone.addContact("Bob Stone", "+44 20 7183 8750");
        PhoneActions.putValue(app, "user_id", "1");
        PhoneActions.putValue(app, "param_valid_defaultcountry_code", "91");
    }

    /** Opens the main screen as the log-in does and waits for the contact sync to be saved and announced. */
    MainActivity open() throws Exception {
        // This static flag outlives each test, and clearing it makes the activity start as it does
        // after a log-in.
        MainActivity.isActive = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The action name is spelled as the app sends it.
        TestPhone.waitFor(() -> announced("refreshContectList"));
        return activity;
    }

    boolean announced(String action) {
        // Every sent broadcast is kept, so one sent before the wait began is still found.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    List<ContactData> saved() {
        List<ContactData> contacts = new Gson().fromJson(ContactPrefs.getContactsJson(app), new TypeToken<List<ContactData>>() {
        }.getType());
        // Gson gives null for empty or missing JSON, so an empty list is returned instead.
        return contacts == null ? new ArrayList<ContactData>() : contacts;
    }

    static ContactData find(List<ContactData> contacts, String number) {
        for (ContactData contact : contacts) {
            if (contact.getPhonenumber().equals(number)) return contact;
        }
        // This throws rather than returning null, so the failure names the missing number.
        throw new AssertionError("no contact " + number);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T view(Activity activity, int id) {
        // Idling first lets pending fragment and list work show.
        idle();
        return activity.findViewById(id);
    }

    /** Each row's header letter or name (or name and count) as the list draws it. */
    static List<String> texts(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = "";
            for (int id : new int[]{R.id.header, R.id.tvName, R.id.tvAppName, R.id.tvCount}) {
                TextView textView = row.findViewById(id);
                // The texts are joined in the order header, name, app name, count, and views a row
                // lacks are skipped. A header row gives "A" and a state row gives "India 2".
                if (textView != null) text = (text + " " + textView.getText()).trim();
            }
            texts.add(text);
        }
        return texts;
    }

    static List<String> textsWhenReady(Activity activity, int listId, int count) throws Exception {
        TestPhone.waitFor(() -> {
            AdapterView<?> list = activity.findViewById(listId);
            // The lists fill off the main thread, so the count is polled.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return texts((AdapterView<?>) activity.findViewById(listId));
    }

    /** The toolbar menu's search view, once the shown tab has prepared the menu. */
    static SearchView searchView(Activity activity) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TestPhone.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return toolbar.getMenu().findItem(R.id.nav_search) != null && toolbar.getMenu().findItem(R.id.nav_search).isVisible();
        });
        return (SearchView) toolbar.getMenu().findItem(R.id.nav_search).getActionView();
    }

    /** A finger put down on the view, moved by dx (0: a tap) and lifted. */
    static void touch(View view, int dx) {
        // All events share one time, so a move is instant. With dx 250 the finger goes from x 100
        // to 350, and a negative dx swipes left.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A tap sends no move, so no swipe can be detected.
        if (dx != 0) view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Action and data of every activity started since the last look. */
    static List<String> startedActions(Activity activity) {
        List<String> started = new ArrayList<>();
        // Each intent is consumed, so the next call sees only newer starts.
        for (Intent intent = nextStarted(activity); intent != null; intent = nextStarted(activity)) {
            started.add(intent.getAction() + " " + intent.getDataString());
        }
        return started;
    }

    @Test
    public void mainScreenSyncsThePhoneContactsAndSwitchesTabs() throws Exception {
        // a number found by a search earlier keeps its entry and flag
        ContactData searched = new ContactData();
        // This entry has the same number and country code as the phone's Zoe Adams.
        searched.setName("Zoe from search");
        searched.setPhonenumber("6502530000");
        searched.setCountryCode("1");
        searched.setFlag(ContactData.API_SEARCHED_CONTACT);
        ContactPrefs.saveContactsJson(app, new Gson().toJson(Arrays.asList(searched)));

        MainActivity activity = open();
        assertTrue(MainActivity.isActive);
        List<ContactData> saved = saved();
        // Zoe merges into the searched entry, so four phone contacts give 4, not 5.
        assertEquals(4, saved.size());
        assertEquals("Zoe from search", find(saved, "6502530000").getName());
        assertEquals(ContactData.API_SEARCHED_CONTACT, find(saved, "6502530000").getFlag());
        // The leading 0 is dropped and the default country code 91 is applied.
        ContactData amit = find(saved, "9876543210");
        assertEquals("Amit Kumar", amit.getName());
        assertEquals("91", amit.getCountryCode());
        assertEquals("India", amit.getState());
        assertEquals("Airtel", amit.getSimname());
        // +44 becomes country code 44 and the number without it.
        ContactData bob = find(saved, "2071838750");
        assertEquals("44", bob.getCountryCode());
        assertEquals("London", bob.getState());
        assertEquals("United Kingdom", bob.getCountry());

        // the menu's refresh syncs again and brings a new phone contact in
        TestPhone.addContact("Dev Shah", "+91 22 2654 3210");
        shadowOf(activity).clickMenuItem(R.id.nav_refresh);
        // Refresh runs asynchronously, so the new count is polled.
        TestPhone.waitFor(() -> saved().size() == 5);
        assertEquals("Mumbai", find(saved(), "2226543210").getState());

        int[] tabs = {R.id.tab_calls, R.id.tab_contacts, R.id.tab_dialer, R.id.tab_locations, R.id.tab_apps};
        Class<?>[] fragments = {CallHistoryFragment.class, ContactsFragment.class, DialerFragment.class, LocationFragment.class, AppFragment.class};
        idle();
        assertEquals(CallHistoryFragment.class, activity.getFragmentManager().findFragmentById(R.id.container).getClass());
        // The tabs are visited backwards, so every click changes the tab. The calls tab is already
        // showing, and clicking it first would prove nothing.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(fragments[i], activity.getFragmentManager().findFragmentById(R.id.container).getClass());
        }
        // selectTab uses the same order as the tabs array, so 2 is the dialer.
        activity.selectTab(2);
        idle();
        assertEquals(DialerFragment.class, activity.getFragmentManager().findFragmentById(R.id.container).getClass());

        activity.findViewById(R.id.search_bar).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void contactsTabListsAToZFiltersAndSwipesOrTaps() throws Exception {
        MainActivity activity = open();
        activity.selectTab(1);
        // Each letter header precedes its names, A to Z, whatever order the contacts were added
        // in.
        List<String> all = Arrays.asList("A", "Amit Kumar", "B", "Bob Stone", "C", "Chitra Rao", "Z", "Zoe Adams");
        assertEquals(all, textsWhenReady(activity, R.id.locationList, 8));

        SearchView search = searchView(activity);
        search.setQuery("zo", false);
        assertEquals(Arrays.asList("Z", "Zoe Adams"), textsWhenReady(activity, R.id.locationList, 2));
        search.setQuery("", false);
        assertEquals(all, textsWhenReady(activity, R.id.locationList, 8));

        // a swipe right calls, a swipe left messages, and neither opens the details
        ListView list = activity.findViewById(R.id.locationList);
        // Row 1 is Amit, because row 0 is the A header.
        touch(list.getAdapter().getView(1, null, list).findViewById(R.id.mainCenterLayout), 250);
        assertEquals(Arrays.asList("android.intent.action.CALL tel:9876543210"), startedActions(activity));
        touch(list.getAdapter().getView(1, null, list).findViewById(R.id.mainCenterLayout), -250);
        assertEquals(Arrays.asList("android.intent.action.VIEW sms:9876543210"), startedActions(activity));

        // Row 5 is Chitra. The details get her number without the leading 0.
        touch(list.getAdapter().getView(5, null, list).findViewById(R.id.mainCenterLayout), 0);
        Intent details = nextStarted(activity);
        assertEquals(SearchResultActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Chitra Rao", details.getStringExtra("name"));
        assertEquals("9812345678", details.getStringExtra("phonenum"));
        assertEquals("Idea", details.getStringExtra("simname"));
    }

    @Test
    public void dialerListsContactsStartingWithTheDigitsAndDials() throws Exception {
        MainActivity activity = open();
        activity.selectTab(2);
        view(activity, R.id.num_9).performClick();
        view(activity, R.id.num_8).performClick();
        ListView matches = view(activity, R.id.listContact);
        // Numbers starting with the typed digits match, so "98" matches both and "987" only Amit.
        assertEquals(Arrays.asList("Chitra Rao", "Amit Kumar"), texts(matches));
        view(activity, R.id.num_7).performClick();
        assertEquals(Arrays.asList("Amit Kumar"), texts(matches));
        // Cancel removes the last digit, so "987" becomes "98" again.
        view(activity, R.id.ivCancel).performClick();
        assertEquals("98", ((TextView) view(activity, R.id.etNumber)).getText().toString());
        assertEquals(Arrays.asList("Chitra Rao", "Amit Kumar"), texts(matches));

        // no phone app to place the call: nothing is started
        view(activity, R.id.call).performClick();
        assertNull(nextStarted(activity));

        // An activity handling CALL for tel: is registered, so the same tap now starts the call.
        ComponentName phoneApp = new ComponentName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(phoneApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(phoneApp, filter);
        view(activity, R.id.call).performClick();
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The typed digits are dialled as they are.
        assertEquals("tel:98", call.getDataString());

        // A tap on match 1 (Amit) calls his full number.
        matches.performItemClick(matches.getAdapter().getView(1, null, matches), 1, 1);
        assertEquals("tel:9876543210", nextStarted(activity).getDataString());

        // a service code keeps its hash keys
        for (int key : new int[]{R.id.ivCancel, R.id.ivCancel, R.id.num_star, R.id.num_hash, R.id.num_0, R.id.num_6, R.id.num_hash, R.id.call}) {
            // Two cancels clear the "98" left from before. The scheme-specific part is read
            // decoded.
            view(activity, key).performClick();
        }
        assertEquals("*#06#", nextStarted(activity).getData().getSchemeSpecificPart());
    }

    @Test
    public void locationsTabCountsStatesAndOpensAStatesSortedContacts() throws Exception {
        MainActivity activity = open();
        activity.selectTab(3);
        // The rows are states with their contact counts: Zoe in CA, Amit and Chitra in India, Bob
        // in London.
        assertEquals(Arrays.asList("CA 1", "India 2", "London 1"), textsWhenReady(activity, R.id.locationList, 3));

        ListView states = activity.findViewById(R.id.locationList);
        states.getAdapter().getView(1, null, states).performClick();
        // No toast appears, so the state opened without a complaint.
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent intent = nextStarted(activity);
        assertEquals(ContactListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("India", intent.getStringExtra("state"));

        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // Only India's contacts show, with their own headers.
        assertEquals(Arrays.asList("A", "Amit Kumar", "C", "Chitra Rao"), textsWhenReady(list, R.id.locationList, 4));
        ListView rows = list.findViewById(R.id.locationList);
        touch(rows.getAdapter().getView(1, null, rows).findViewById(R.id.mainCenterLayout), 250);
        assertEquals(Arrays.asList("android.intent.action.CALL tel:9876543210"), startedActions(list));
    }

    static String row(AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aContactsLastTimeAndLocationShowInBothListsInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone is fixed, so the shown time does not depend on the machine. The finally block
        // restores it for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ContactData old = TestPhone.saved("Old Friend", "9812300301");
            old.setFlag(ContactData.API_SEARCHED_CONTACT);
            old.setTime("2026-01-15 08:05:09");  // the backend's time, GMT-04:00: 12:05:09 UTC
            ContactPrefs.saveContactsJson(app, new Gson().toJson(Arrays.asList(old)));
            MainActivity activity = open();
            activity.selectTab(1);
            // Five contacts and five headers make 10 rows, and Old Friend sits at 7 after A, B and
            // C with their names and the O header.
            assertEquals("Old Friend", textsWhenReady(activity, R.id.locationList, 10).get(7));
            // The fields are not zero-padded and the clock is 12-hour.
            assertEquals("15/1/2026 12:5:9 PM", row((AdapterView<?>) activity.findViewById(R.id.locationList), 7, R.id.tvTime));

            Intent state = new Intent(app, ContactListActivity.class).putExtra("state", "Maharashtra")
                    .putExtra("data", new ArrayList<>(Arrays.asList(old)));
            ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, state).setup().get();
            textsWhenReady(list, R.id.locationList, 2);
            assertEquals("15/1/2026 12:5:9 PM", row((AdapterView<?>) list.findViewById(R.id.locationList), 1, R.id.tvTime));
            assertEquals("Pune, Maharashtra", row((AdapterView<?>) list.findViewById(R.id.locationList), 1, R.id.tvLocation));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void appsTabShowsTheBackendsAppsAndOfflineTheNoDataView() throws Exception {
        MainActivity activity = open();
        activity.selectTab(4);
        assertEquals(Arrays.asList("Caller Notes", "Call Blocker", "Contact Backup", "SMS Organizer"),
                textsWhenReady(activity, R.id.locationList, 4));
        AdapterView<?> grid = activity.findViewById(R.id.locationList);
        // Position 1 opens the store page of that app.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelravik.infre.callblocker", store.getDataString());

        // an error page instead of the list gives the no-data view; an answer after the tab is left is dropped
        AppFragment apps = (AppFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // A 200 answer whose body is not JSON leaves the tab showing the no-data view.
        apps.new AppListResponseHandler().onSuccess(200, null, "<html>Bad gateway</html>".getBytes());
        assertEquals(View.VISIBLE, view(activity, R.id.tvNoData).getVisibility());
        activity.selectTab(0);
        idle();
        // This answer reaches a fragment that was left. It is asserted on nothing, so the test
        // passes as long as it does not throw.
        apps.new AppListResponseHandler().onSuccess(200, null, "{\"status_code\":0}".getBytes());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, reopening the apps tab shows the no-data view and hides the
        // grid.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.selectTab(4);
        assertEquals(View.VISIBLE, view(activity, R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.locationList).getVisibility());
    }
}
