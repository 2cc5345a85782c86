/*
 * Shows the signed-in user's contacts as a list split into alphabetical sections, loaded from JSON
 * kept in ContactPrefs. Loading runs in a GetContactList task. Its background step parses the
 * contacts and, unless the reload_data value is set, sorts them and rewrites their times as
 * relative labels. It fills the shared sectionTitles and sectionPositions fields, which its UI
 * step turns into SectionedListAdapter sections. A new task is created and started through
 * execute() when the view is first created, when a search query is cleared, and on the refresh and
 * sync broadcasts, while non-empty search text goes to the adapter's filter instead.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.adapter.ContactAdapter;
import com.example.object.ContactData;
import com.example.sectionedlistview.SectionedListAdapter;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.MainActivity;
import com.pelravik.infre.teamworkstto.R;
import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContactsFragment extends Fragment {

    public static String data2 = "fieldteam/1";
    public static String TRUE_data2 = "/service_23.php?1";

    View rootView;
    private Context context;
    ProgressBar progressBar;
    private MainActivity activity;
    ContactAdapter contactAdapter;
    ListView contactList;
    Gson gson = new Gson();
    /**
     * Parsed contact list, written by the background step of GetContactList and handed to the
     * adapter in its UI step, so it holds the result of the most recent load.
     */
    ArrayList<ContactData> contacts;
    /**
     * Gson needs this captured generic type to turn the stored JSON array into ContactData
     * elements rather than untyped maps.
     */
    Type listType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * Parallel lists: the entry at index i of sectionTitles is an upper-cased first letter, and
     * the one at index i of sectionPositions is the index of the first contact with that letter.
     * Each builder allocates both again before filling them.
     */
    ArrayList<String> sectionTitles;
    ArrayList<Integer> sectionPositions;
    /**
     * An AsyncTask instance can run only once, so every caller assigns a new instance here before
     * calling execute().
     */
    public GetContactList getContactList;

    String monthNames[] = {"Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Registered in onResume for the refreshContectList action. It reloads only when the refresh
     * extra equals that same text, ignoring case, and a user id is stored.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                if(intent.getStringExtra("refresh")!=null && intent.getStringExtra("refresh").equalsIgnoreCase("refreshContectList")) {
                    Toast.makeText(context, "Contactlist updated", Toast.LENGTH_SHORT).show();
                    if (!ContactPrefs.getUserId(getActivity()).equals("")) {
                        getContactList = new GetContactList();
                        execute();
                    }
                }
            }
        }
    };

    private SectionedListAdapter sectionAdapter;
    private ArrayList<SectionedListAdapter.Section> sections;

    /**
     * The host must be a MainActivity, since the context is cast to it; the background tasks read
     * preferences through this reference.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;


        if (context != null) {
            activity = (MainActivity) context;

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("13. Contact Tab Open"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        init();
        return rootView;
    }

    /**
     * Called from onCreateView, so rootView is already inflated. The adapters are created before
     * the first load because the task's UI step writes into them; with no stored user id nothing
     * is loaded and the list view gets no adapter yet.
     */
    public void init() {
        sections = new ArrayList<SectionedListAdapter.Section>();

        setHasOptionsMenu(true);
        contactList = (ListView) rootView.findViewById(R.id.locationList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        EditText editText=(EditText)rootView.findViewById(R.id.search_edt);
        // The inline search box is hidden, but its listener follows the same rules as the toolbar
        // SearchView below.
        editText.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Non-empty text filters the adapter's current contacts; clearing the text reloads
                // the full list from storage rather than undoing the filter.
                if (!TextUtils.isEmpty(sequence)) {
                    contactAdapter.filterContacts(sequence.toString().trim());
                } else {

                    if (!ContactPrefs.getUserId(getActivity()).equals("")) {
                        getContactList = new GetContactList();
                        execute();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactAdapter = new ContactAdapter(getActivity());
        contactAdapter.setContactsFragment(ContactsFragment.this);

        // Wraps contactAdapter so that header rows built from list_item_header are inserted at the
        // section positions.
        sectionAdapter = new SectionedListAdapter(getActivity(), contactAdapter, R.layout.list_item_header, R.id.header);

        if (!ContactPrefs.getUserId(getActivity()).equals("")) {
            getContactList = new GetContactList();
            execute();
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu){
        // This tab hides the refresh item and shows search; the query listener is attached again
        // each time the menu is prepared.
        menu.findItem(R.id.nav_refresh).setVisible(false);
        menu.findItem(R.id.nav_search).setVisible(true);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.nav_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering already happens on every change, so submit adds nothing; returning
                // true marks it as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Exceptions are swallowed here, so a failure while filtering or reloading leaves
                // the list as it was.
                try {
                    if(!TextUtils.isEmpty(query)){
                        contactAdapter.filterContacts(query.trim());
                    }else{
                        if (!ContactPrefs.getUserId(getActivity()).equals("")) {
                            getContactList = new GetContactList();
                            execute();
                        }
                    }
                }catch (Exception ex){

                }

                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    public void refresh() {

    }

    /**
     * Does nothing when no task has been assigned. On Honeycomb and later it uses the thread pool,
     * so a load can run beside other AsyncTasks instead of queuing on the default serial executor.
     */
    public void execute() {
        if (getContactList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getContactList.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with an OK result and data is handled as a logout: the host activity gets
        // is_logout set to 1 as its result and is finished.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {


            if (data != null) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("is_logout", "1");
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();

            }
        }

    }

    /**
     * The background step reads storage and builds the data, and the UI step binds it. Both work
     * through fragment fields rather than passing a result, so the UI step reads whatever the last
     * background run left there.
     */
    public class GetContactList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Both lists are reset before parsing, so a failed parse still leaves empty section
            // lists for onPostExecute.
            sectionTitles = new ArrayList<>();
            sectionPositions = new ArrayList<>();
            try {

                // An empty stored string means no contacts and yields an empty list; the null
                // check below also covers a null parse result.
                if (!ContactPrefs.getContactsJson(activity).equals("")) {
                    contacts = gson.fromJson(ContactPrefs.getContactsJson(activity), listType);
                } else {
                    contacts = new ArrayList<>();
                }

                if (contacts != null && contacts.size() > 0) {

                    // The sort and the time rewrite run only while the reload_data value is empty.
                    // Otherwise the stored order and times are kept and only sections are
                    // computed.
                    if (PhoneActions.getValue(activity, "reload_data").equals("")) {
                        // Sorts by name ignoring case, so "bob" sorts between "Alice" and "Carl";
                        // the section headers rely on this order to keep each letter in one run.
                        Collections.sort(contacts, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareNames((ContactData) o1, (ContactData) o2);
                            }

                            public int compareNames(ContactData first, ContactData second) {
                                return first.getName().compareToIgnoreCase(second.getName());
                            }
                        });

                        for (int i = 0; i < contacts.size(); i++) {

                            // The stored time is moved from GMT-04:00 to the device zone, parsed
                            // back and replaced with a relative label. If formatDate returns its
                            // placeholder, that text does not fit the full pattern, so the parse
                            // throws and the contact keeps its raw time.
                            if (!contacts.get(i).getTime().equals("")) {
                                String timestamp = formatDate(contacts.get(i).getTime());
                                try {
                                    Date previousTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp);
                                    contacts.get(i).setTime(getTimeDifferece(previousTime));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Example: sorted names Alice, Amy, Bob give titles A and B at
                            // positions 0 and 2. A letter that already has a title adds nothing,
                            // so in unsorted data a later run of that letter gets no header. An
                            // empty name throws here and ends the whole build in the catch below.
                            String firstLetter = contacts.get(i).getName().substring(0, 1).toUpperCase();
                            if (!sectionTitles.contains(firstLetter)) {
                                sectionTitles.add(firstLetter);
                                sectionPositions.add(i);
                            }

                        }
                    } else {

                        for (int i = 0; i < contacts.size(); i++) {
                            String firstLetter = contacts.get(i).getName().substring(0, 1).toUpperCase();
                            if (!sectionTitles.contains(firstLetter)) {
                                sectionTitles.add(firstLetter);
                                sectionPositions.add(i);
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                // An error only hides the spinner; whatever the lists hold at that point is still
                // bound in onPostExecute.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread: it hides the spinner, hands the contacts to the adapter, then
            // turns the parallel title and position lists into Section objects. setAdapter is
            // called on every load, which also binds the list the first time; exceptions are
            // swallowed and the previous state stays on screen.
            try {
                progressBar.setVisibility(View.GONE);


                contactAdapter.setContacts(contacts);

                sections.clear();
                for (int i = 0; i < sectionPositions.size(); i++) {
                    sections.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
                }

                sectionAdapter.setSections(sections.toArray(new SectionedListAdapter.Section[0]));


                sectionAdapter.notifyDataSetChanged();

                contactList.setAdapter(sectionAdapter);
            } catch (Exception ex) {

            }
        }
    }

     /**
      * Builds sections for a list passed in by the caller, in the background, then pushes that
      * list to the adapter with updateContacts. It neither sorts nor rewrites times, so the
      * headers follow the order it was given.
      */
     public class SearchContactList extends AsyncTask<ArrayList<ContactData>, Void, Void> {

        ArrayList<ContactData> results;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(ArrayList<ContactData>... params) {

            sectionTitles = new ArrayList<>();
            sectionPositions = new ArrayList<>();
            results = new ArrayList<>();
            try {
                // Copies the argument into a new list; a null argument throws here and lands in
                // the catch below.
                results.addAll(params[0]);
                if (results != null && results.size() > 0) {
                    for (int i = 0; i < results.size(); i++) {
                        String firstLetter = results.get(i).getName().substring(0, 1).toUpperCase();
                        if (!sectionTitles.contains(firstLetter)) {
                            sectionTitles.add(firstLetter);
                            sectionPositions.add(i);
                        }
                    }
                }

            } catch (Exception ex) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);

            // contactAdapter is null only before init has run, and in that case nothing is bound.
            if (contactAdapter != null) {
                contactAdapter.updateContacts(results);
                sections.clear();
                for (int i = 0; i < sectionPositions.size(); i++) {
                    sections.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
                }

                sectionAdapter.setSections(sections.toArray(new SectionedListAdapter.Section[0]));

                sectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the time as GMT-04:00 and writes it again in the device's default zone with the same
     * pattern, so 10:00:00 becomes 16:00:00 on a device set to GMT+02:00. If parsing fails, the
     * placeholder string is returned.
     */
    private String formatDate(String timestamp) {
        String mydate = "00-00-0000 00:00";
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date parsedDate = formatter.parse(timestamp);
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getDefault());
            mydate = formatter.format(parsedDate);

            return mydate;
        } catch (Exception ex) {

        }
        return mydate;
    }

    /**
     * Turns a past moment into a label by splitting the elapsed milliseconds into whole days plus
     * the hours, minutes and seconds left over. Example: 5,400,000 ms gives 0 days and 1 hour, so
     * "1 hour ago"; 2 days and 3 hours gives days = 2, which takes the full-date branch.
     */
    public String getTimeDifferece(Date previousTime) {

        String time = null;

        Date currentTime = new Date();

        try {

            long different = currentTime.getTime() - previousTime.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedSeconds = different / secondsInMilli % 60;
            long elapsedMinutes = different / minutesInMilli % 60;
            long elapsedHours = different / hoursInMilli % 24;
            long elapsedDays = different / daysInMilli;

            // More than one whole day uses day/month/year with a 12-hour clock; Calendar.HOUR
            // reports noon and midnight as 0, which is shown as 12. Minutes and seconds are not
            // zero-padded, so 9:05:03 prints as 9:5:3.
            if (elapsedDays > 1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(previousTime);

                // Calendar.MONTH is zero-based
                String day = "" + calendar.get(Calendar.DATE);
                String year = "" + calendar.get(Calendar.YEAR);
                String hour = "" + (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                String second = "" + calendar.get(Calendar.SECOND);
                String minute = "" + calendar.get(Calendar.MINUTE);
                String amPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

                time = day + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + year + " " + hour + ":" + minute + ":" + second + " " + amPm;

            } else {
                // Exactly one whole day (24 up to 48 hours) shows Yesterday; under a day, the
                // largest non-zero unit is used.
                if (elapsedDays == 1) {
                    time = "Yesterday";
                } else if (elapsedHours > 0) {
                    time = elapsedHours + " hour ago";
                } else if (elapsedMinutes > 0) {
                    time = elapsedMinutes + " minute ago";
                } else {
                    time = elapsedSeconds + " second ago";
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return time;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered with the activity on each resume and removed in onPause, so refresh
        // broadcasts reach the fragment only while it is resumed.
        getActivity().registerReceiver(refreshReceiver,new IntentFilter("refreshContectList"));

        // The local sync receiver is registered only while no user id is stored, so a later
        // ContactSync broadcast can trigger the first load.
        if(ContactPrefs.getUserId(activity).equals("")){
            LocalBroadcastManager.getInstance(activity).registerReceiver(syncReceiver,
                    new IntentFilter("ContactSync"));
        }


    }

    @Override
    public void onPause() {
        // Undoes the registrations made in onResume.
        getActivity().unregisterReceiver(refreshReceiver);
        if(syncReceiver!=null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(syncReceiver!=null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }

    /**
     * Reloads on every ContactSync broadcast without checking the user id, unlike the other
     * triggers.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("broad cast","true");

            getContactList = new GetContactList();
            execute();

        }
    };

    /**
     * Builds sections the same way as SearchContactList but on the calling thread, and updates the
     * adapters directly, so it has to be called from the UI thread. Any failure, including a null
     * list, is swallowed.
     */
    public void refreshContactList(ArrayList<ContactData> contacts){
        sectionTitles = new ArrayList<>();
        sectionPositions = new ArrayList<>();
        ArrayList<ContactData> value = new ArrayList<>();
        try {

            value.addAll(contacts);

            if (value != null && value.size() > 0) {
                for (int i = 0; i < value.size(); i++) {
                    String firstLetter = value.get(i).getName().substring(0, 1).toUpperCase();
                    if (!sectionTitles.contains(firstLetter)) {
                        sectionTitles.add(firstLetter);
                        sectionPositions.add(i);
                    }
                }
            }

            if (contactAdapter != null) {
                contactAdapter.updateContacts(value);
                sections.clear();
                for (int i = 0; i < sectionPositions.size(); i++) {
                    sections.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionTitles.get(i)));
                }

                sectionAdapter.setSections(sections.toArray(new SectionedListAdapter.Section[0]));

                sectionAdapter.notifyDataSetChanged();
            }
        }catch (Exception ex){

        }
    }
}
