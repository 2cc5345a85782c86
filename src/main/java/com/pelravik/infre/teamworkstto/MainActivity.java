/*
 * Main screen with a toolbar, five tab labels that each swap a new fragment into the container, a
 * search bar that opens SearchActivity, and a refresh menu item. ContactSyncTask runs once on
 * creation and again on each refresh. It merges the phone's contacts into the stored contact JSON
 * off the main thread, then sends broadcasts so that contact lists can reload.
 */
package com.pelravik.infre.teamworkstto;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.example.fragment.AppFragment;
import com.example.fragment.CallHistoryFragment;
import com.example.fragment.ContactsFragment;
import com.example.fragment.DialerFragment;
import com.example.fragment.LocationFragment;
import com.example.object.ContactData;
import com.example.service.CallerInfoClient;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so any class can read it; it is set true in onCreate and not cleared anywhere in
     * this class.
     */
    public static boolean isActive;
    /**
     * Position i here must match case i in selectTab; tabs is sized from this array.
     */
    int[] tabIds = {R.id.tab_calls, R.id.tab_contacts, R.id.tab_dialer, R.id.tab_locations, R.id.tab_apps};
    TextView[] tabs = new TextView[tabIds.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        for (int i = 0; i < tabIds.length; i++) {
            // A final copy of i, so each click listener selects its own tab.
            final int index = i;
            tabs[i] = (TextView) findViewById(tabIds[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(index);
                }
            });
        }
        findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        selectTab(0);
        new ContactSyncTask().execute();
    }

    public void selectTab(int tab) {
        Fragment fragment;
        // Any index other than 1 to 4, including 0, falls to the call history fragment.
        switch (tab) {
            case 1:
                fragment = new ContactsFragment();
                break;
            case 2:
                fragment = new DialerFragment();
                break;
            case 3:
                fragment = new LocationFragment();
                break;
            case 4:
                fragment = new AppFragment();
                break;
            default:
                fragment = new CallHistoryFragment();
        }
        // A new fragment is created and replaces the current one even when the same tab is tapped
        // again.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab is opaque white; the others use white with alpha 0x99, about 60%
            // opacity.
            tabs[i].setTextColor(i == tab ? Color.WHITE : 0x99FFFFFF);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_refresh) {
            new ContactSyncTask().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Fills the saved-contacts store from the phone's contacts; stored entries (a searched number's flag) are kept.
    public class ContactSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A null parse result becomes an empty list, so the first sync starts from nothing.
            List<ContactData> contacts = new Gson().fromJson(ContactPrefs.getContactsJson(MainActivity.this), new TypeToken<List<ContactData>>() {
            }.getType());
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            String defaultCc = PhoneActions.getValue(MainActivity.this, "param_valid_defaultcountry_code");
            // One client serves every new contact in this pass.
            CallerInfoClient callerInfoClient = new CallerInfoClient(MainActivity.this, null);

            // The phone data has one row per number, so a contact with several numbers yields
            // several stored entries.
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_URI}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    String photo = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    String[] parts = CallerInfoClient.splitNumber(number, defaultCc);
                    ContactData contact = new ContactData();
                    contact.setPhonenumber(parts[0]);
                    contact.setCountryCode(parts[1]);
                    // The check runs while only number and country code are set on the new object.
                    // An already stored entry for that pair is left as it is, and no second one is
                    // added.
                    if (contacts.contains(contact)) {
                        continue;
                    }
                    // Unnamed contacts show their raw number as the name.
                    contact.setName(TextUtils.isEmpty(name) ? number : name);
                    // The empty-string prefix turns a null contact id into the text "null".
                    contact.setContactID("" + cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID)));
                    contact.setPhotoId(photo == null ? "" : photo);
                    // The lookup runs on the background thread, once for each contact not yet
                    // stored.
                    callerInfoClient.fetchNumberDetails(contact);
                    contacts.add(contact);
                }
                cursor.close();
            }
            // The whole list, old entries included, replaces the stored JSON.
            ContactPrefs.saveContactsJson(MainActivity.this, new Gson().toJson(contacts));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("ContactSync"));
            sendBroadcast(new Intent("refreshContectList").putExtra("refresh", "refreshContectList"));
        }
    }
}
