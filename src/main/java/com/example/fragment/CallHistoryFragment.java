/*
 * Shows the phone's call log, newest first, and fills in who each caller is. onCreateView builds
 * the list and starts GetCallHistory. Its background step reads each row with readCall and splits
 * the number into a national number and a country code. It then copies details from the saved
 * contacts when one matches on both parts. A call with no match gets an empty name and an empty
 * response, and once the list is shown, onPostExecute sends one backend search for each such
 * distinct number. showLookup then writes each answer onto every call with that number, and the
 * search menu item filters the adapter as the query text changes.
 */
package com.example.fragment;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.adapter.CallHistoryAdapter;
import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.service.CallerInfoClient;
import com.example.util.ContactPrefs;
import com.example.util.PhoneActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class CallHistoryFragment extends Fragment {

    /**
     * readCall looks these columns up by name, so a column dropped here makes getColumnIndex
     * return -1 and the matching read fails.
     */
    public static final String[] CALL_COLUMNS = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};

    View rootView;
    Context context;
    ListView callList;
    ProgressBar progressBar;
    CallHistoryAdapter adapter;
    /**
     * showLookup changes the objects in this list and hands the whole list to the adapter again.
     */
    ArrayList<CallLogData> calls = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_history, container, false);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the search item
        // stays hidden.
        setHasOptionsMenu(true);
        // Kept for the background task, which reads preferences and queries the content resolver
        // off the main thread.
        context = getActivity();
        callList = (ListView) rootView.findViewById(R.id.callList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        adapter = new CallHistoryAdapter(getActivity(), callList);
        adapter.setFragment(this);
        callList.setAdapter(adapter);
        // The log is loaded once per view creation, and the progress bar stays visible until
        // onPostExecute hides it.
        new GetCallHistory().execute();
        return rootView;
    }

    // One call-log row: number, type, time and duration as text.
    public static CallLogData readCall(Cursor cursor) {
        CallLogData call = new CallLogData();
        call.setPhonenumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        // Any type other than incoming or outgoing is labelled "Missed".
        call.setCallType(type == CallLog.Calls.INCOMING_TYPE ? "Incoming" : type == CallLog.Calls.OUTGOING_TYPE ? "Outgoing" : "Missed");
        // The pattern uses a 12-hour clock with an AM/PM marker, and a new formatter per row means
        // no formatter is shared between threads.
        call.setTime(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)))));
        long seconds = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
        // 125 seconds gives "2m 5s", 45 gives "45s" and 0 gives "0s".
        call.setDuration(seconds >= 60 ? seconds / 60 + "m " + seconds % 60 + "s" : seconds + "s");
        return call;
    }

    /**
     * doInBackground builds the full list on a worker thread, and onPostExecute receives it on the
     * main thread to update views and start searches.
     */
    public class GetCallHistory extends AsyncTask<Void, Void, ArrayList<CallLogData>> {

        @Override
        protected ArrayList<CallLogData> doInBackground(Void... voids) {
            ArrayList<CallLogData> result = new ArrayList<>();
            // indexOf below relies on ContactData.equals, which compares only number and country
            // code.
            List<ContactData> contacts = new Gson().fromJson(ContactPrefs.getContactsJson(context), new TypeToken<List<ContactData>>() {
            }.getType());
            // Gson returns null for a missing or empty saved value, so this falls back to an empty
            // list and every call is then treated as unmatched.
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            String defaultCc = PhoneActions.getValue(context, "param_valid_defaultcountry_code");
            // This client has no callback and is used only for fetchNumberDetails on unmatched
            // calls.
            CallerInfoClient callerInfoClient = new CallerInfoClient(context, null);

            // The query can return null, and then an empty list is shown.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS, null, null, CallLog.Calls.DATE + " DESC");
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                CallLogData call = readCall(cursor);
                // Index 0 is the national number and index 1 the country code, and both must be
                // set before indexOf, since matching compares both fields.
                String[] parts = CallerInfoClient.splitNumber(call.getPhonenumber(), defaultCc);
                call.setPhonenumber(parts[0]);
                call.setCountryCode(parts[1]);
                // ArrayList.indexOf calls call.equals(contact), so a CallLogData matches the first
                // saved ContactData with the same number and country code.
                int index = contacts.indexOf(call);
                if (index >= 0) {
                    ContactData contact = contacts.get(index);
                    call.setName(contact.getName());
                    call.setSimname(contact.getSimname());
                    call.setLocation(contact.getLocation());
                    call.setState(contact.getState());
                    call.setCountry(contact.getCountry());
                    call.setPhotoId(contact.getPhotoId());
                    call.setLat(contact.getLat());
                    call.setLongi(contact.getLongi());
                    call.setContactID(contact.getContactID());
                    call.setFlag(contact.getFlag());
                } else {
                    // The empty name and the empty response mark this call as waiting for the
                    // lookup that onPostExecute sends.
                    call.setName("");
                    call.setApiResponce("");
                    callerInfoClient.fetchNumberDetails(call);
                }
                result.add(call);
            }
            cursor.close();
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogData> result) {
            // A null activity means the fragment is no longer attached, so the views and the
            // lookups are skipped.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            calls = result;
            adapter.setCallLogs(calls);

            // one backend lookup for each unsaved number
            HashSet<String> asked = new HashSet<>();
            for (final CallLogData call : calls) {
                // The key joins country code and number with a space. HashSet.add returns false
                // for a repeat, so three calls from one number send one request, and showLookup
                // then updates all three.
                if ("".equals(call.getApiResponce()) && asked.add(call.getCountryCode() + " " + call.getPhonenumber())) {
                    // Each callback captures its own call, which showLookup uses to find every row
                    // with the same number.
                    new CallerInfoClient(getActivity(), new CallerInfoClient.ContactLookupCallback() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(bytes));
                                // Only status_code "1" counts as found, with the name read from
                                // info.name; a parse error or missing key falls through to
                                // NotFound.
                                if (jsonObject.getString("status_code").equalsIgnoreCase("1")) {
                                    showLookup(call, jsonObject.getJSONObject("info").getString("name"), "Success");
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            // Reached for any status other than "1" or for an unparseable body, so
                            // the call no longer has an empty response.
                            showLookup(call, "", "NotFound");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            // A request failure is treated the same as a number with no match.
                            showLookup(call, "", "NotFound");
                        }
                    }).searchNumber(call.getPhonenumber(), call.getCountryCode());
                }
            }
        }
    }

    // The backend's answer for a number goes to every call with that number.
    private void showLookup(CallLogData asked, String name, String apiResponce) {
        for (CallLogData call : calls) {
            // Matches on the same two fields as ContactData.equals.
            if (call.getPhonenumber().equals(asked.getPhonenumber()) && call.getCountryCode().equals(asked.getCountryCode())) {
                call.setName(name);
                call.setApiResponce(apiResponce);
            }
        }
        // The whole list is handed to the adapter again after the matching entries change.
        adapter.setCallLogs(calls);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.nav_search).setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.nav_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because filtering already follows every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                try {
                    // The query is trimmed before filtering, and any exception from the filter is
                    // swallowed so typing never stops the screen.
                    adapter.filter(query.trim());
                } catch (Exception ex) {
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Redraws the adapter's current rows and scrolls back to the first one.
     */
    public void refreshCallHistoryList(List<CallLogData> calls) {
        adapter.notifyDataSetChanged();
        callList.setSelection(0);
    }
}
