package com.pelravik.infre.teamworkstto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.object.ContactData;
import com.example.object.SearchHistory;
import com.example.sectionedlistview.SectionedListAdapter;
import com.example.util.SearchHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the contact lookups, the letter headers and the search history rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    static ContactData contact(String name, String number, String cc) {
        ContactData data = new ContactData();
        data.setName(name);
        data.setPhonenumber(number);
        data.setCountryCode(cc);
        return data;
    }

    @Test
    public void contactsAreTheSameByNumberAndCountryCodeOnly() {
        List<ContactData> saved = Arrays.asList(contact("Amit", "9876543210", "91"), contact("Zoe", "6502530000", "1"));
        // Only the number and country code are set, so contains and indexOf depend on those two
        // fields alone.
        ContactData lookup = new ContactData();
        lookup.setPhonenumber("6502530000");
        lookup.setCountryCode("1");
        assertTrue(saved.contains(lookup));
        // indexOf uses the same equality and finds the second entry.
        assertEquals(1, saved.indexOf(lookup));
        // The same number under another country code is a different contact.
        assertFalse(saved.contains(contact("Zoe", "6502530000", "44")));
        assertNotEquals(contact("Zoe", "6502530000", "1"), contact("Zoe", "6502530001", "1"));
    }

    @Test
    public void sectionsPutAHeaderBeforeEachFirstRowAndFollowTheRows() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Amit", "Anna", "Bob", "Bea", "Zoe"));
        ArrayAdapter<String> rows = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, names);
        SectionedListAdapter adapter = new SectionedListAdapter(app, rows, R.layout.list_item_header, R.id.header);
        // Section positions index the wrapped rows, not the combined list.
        adapter.setSections(new SectionedListAdapter.Section[]{new SectionedListAdapter.Section(0, "A"),
                new SectionedListAdapter.Section(2, "B"), new SectionedListAdapter.Section(4, "Z")});

        // Five rows and three headers make 8. The B header sits at 2 + 1 = 3, so Bob is at 4, and
        // Zoe is at 4 + 3 = 7.
        assertEquals(8, adapter.getCount());
        FrameLayout parent = new FrameLayout(app);
        assertEquals("A", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.header)).getText().toString());
        assertEquals("B", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.header)).getText().toString());
        // Header rows are disabled, so they cannot be tapped.
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(4));
        assertEquals("Bob", adapter.getItem(4));
        assertEquals("Zoe", adapter.getItem(7));

        names.remove(4);
        rows.notifyDataSetChanged();
        // Without Zoe the Z section points past the rows and is not counted, which leaves 4 rows
        // and 2 headers.
        assertEquals(6, adapter.getCount());
    }

    static SearchHistory history(String number, String cc, String name) {
        SearchHistory history = new SearchHistory();
        history.setNumber(number);
        history.setCountryCode(cc);
        history.setName(name);
        return history;
    }

    @Test
    public void searchHistoryIsNewestFirstAndASearchAgainReplacesTheOlderEntry() {
        SearchHistoryStore store = new SearchHistoryStore(RuntimeEnvironment.getApplication());
        // An empty store returns an empty list, not null.
        assertTrue(store.getHistories().isEmpty());
        store.saveHistories(Arrays.asList(history("111", "91", "First")));
        store.saveHistories(Arrays.asList(history("222", "91", "Second")));
        store.saveHistories(Arrays.asList(history("111", "1", "Other country")));
        // The same number and country code replace the older entry and move it to the top. The
        // same number under another country code is kept separately, so four saves leave 3.
        store.saveHistories(Arrays.asList(history("111", "91", "First again")));

        List<SearchHistory> histories = store.getHistories();
        assertEquals(3, histories.size());
        assertEquals("First again", histories.get(0).getName());
        assertEquals("Other country", histories.get(1).getName());
        assertEquals("Second", histories.get(2).getName());
    }
}
