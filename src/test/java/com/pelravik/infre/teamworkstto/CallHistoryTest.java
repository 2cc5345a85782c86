package com.pelravik.infre.teamworkstto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.example.object.CallLogData;
import com.example.util.PhoneActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The call history tab and one number's calls, on a phone with a call log. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    /**
     * Call times are whole hours back from one instant, so the newest-first order is fixed
     * whenever the test runs.
     */
    static final long HOUR = 3600_000L;
    Application app;
    long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        now = System.currentTimeMillis();
        TestPhone.install();
        TestPhone.addContact("Zoe Adams", "+1 650-253-0000");
        // Both values are stored before any activity is built, so the screens find them when they
        // start.
        PhoneActions.putValue(app, "user_id", "1");
        PhoneActions.putValue(app, "param_valid_defaultcountry_code", "91");
    }

    /** Each row as "name or number | duration | type icon". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row shows no text for the call type, so it is read from the drawable the icon's
            // background came from. An unknown icon gives "?", so a wrong mapping fails the
            // comparison instead of throwing.
            int icon = shadowOf(row.findViewById(R.id.ivCallType).getBackground()).getCreatedFromResId();
            String type = icon == R.drawable.iv_incomingcall ? "incoming" : icon == R.drawable.iv_outgoingcall ? "outgoing"
                    : icon == R.drawable.iv_misscalled ? "missed" : "?";
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvTime)).getText() + " | " + type);
        }
        return rows;
    }

    static boolean answered(ListView list) {
        // An empty or missing list counts as not answered, so the wait keeps polling until the
        // rows exist.
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) return false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row whose response is still "" has no backend answer yet, so the list is not
            // ready.
            if ("".equals(((CallLogData) list.getAdapter().getItem(i)).getApiResponce())) return false;
        }
        return true;
    }

    static SearchView searchView(Activity activity) throws Exception {
        // The search item appears only once the shown tab has prepared the menu, so the main
        // looper is advanced 100 ms at a time until the item is visible.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TestPhone.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return toolbar.getMenu().findItem(R.id.nav_search) != null && toolbar.getMenu().findItem(R.id.nav_search).isVisible();
        });
        return (SearchView) toolbar.getMenu().findItem(R.id.nav_search).getActionView();
    }

    @Test
    public void callHistoryNamesEachCallNewestFirstAndFiltersByName() throws Exception {
        TestPhone.register("91", "9123400071", "secret71", "Rita", "Registered");
        // Type 1, 2 and 3 show as incoming, outgoing and missed. The duration is in seconds, so 65
        // shows as "1m 5s".
        TestPhone.addCall("+1 650-253-0000", 1, now - 3 * HOUR, 65);  // a saved contact
        TestPhone.addCall("+919123400071", 2, now - 2 * HOUR, 30);    // not saved, known to the backend
        TestPhone.addCall("09000011172", 3, now - HOUR, 0);            // unknown everywhere, missed

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.waitFor(() -> answered((ListView) activity.findViewById(R.id.callList)));
        ListView list = activity.findViewById(R.id.callList);
        // The newest call comes first. The unknown number loses its leading 0.
        assertEquals(Arrays.asList("9000011172 | 0s | missed", "Rita Registered | 30s | outgoing", "Zoe Adams | 1m 5s | incoming"),
                rows(list));
        // An unknown number is answered "NotFound" and a registered one "Success".
        assertEquals("NotFound", ((CallLogData) list.getAdapter().getItem(0)).getApiResponce());
        assertEquals("Success", ((CallLogData) list.getAdapter().getItem(1)).getApiResponce());

        SearchView search = searchView(activity);
        search.setQuery("rita", false);
        // The filter matches the name regardless of case.
        assertEquals(Arrays.asList("Rita Registered | 30s | outgoing"), rows(list));
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getCount());

        // a swipe right calls and does not open the details as well
        MainScreenTest.touch(list.getAdapter().getView(1, null, list).findViewById(R.id.mainCenterLayout), 250);
        // The called number has no country code.
        assertEquals(Arrays.asList("android.intent.action.CALL tel:9123400071"), MainScreenTest.startedActions(activity));
    }

    @Test
    public void oneNumbersCallsOnlyNewestFirst() throws Exception {
        TestPhone.addCall("+1 650-253-0000", 1, now - 3 * HOUR, 65);
        // This is the only call to another number, so it must not show.
        TestPhone.addCall("+919123400072", 2, now - 2 * HOUR, 30);
        TestPhone.addCall("+16502530000", 2, now - HOUR, 5);
        TestPhone.addCall("6502530000", 3, now - 4 * HOUR, 0);

        // Calls are matched by their digits without the country code, so all three forms of
        // 6502530000 match however they were logged.
        Intent intent = new Intent(app, SpecificCallHistoryActivity.class).putExtra("num", "6502530000");
        SpecificCallHistoryActivity activity = Robolectric.buildActivity(SpecificCallHistoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.callList);
        // Each row keeps the number as it was logged, and this screen puts durations in brackets,
        // unlike the history tab.
        assertEquals(Arrays.asList("+16502530000 | (5s) | outgoing", "+1 650-253-0000 | (1m 5s) | incoming", "6502530000 | (0s) | missed"),
                rows(list));
    }
}
