/*
 * Groups the saved contacts by place and shows the groups as a list. The contacts JSON is parsed
 * with Gson, each contact is filed under its state, else its country, else "Not Determine", and
 * the groups are handed to the adapter in name order. All of it runs on the main thread during
 * onCreateView.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.adapter.LocationAdapter;
import com.example.object.ContactData;
import com.example.object.LocationData;
import com.example.util.ContactPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LocationFragment extends Fragment {

    View rootView;
    LocationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location, container, false);
        adapter = new LocationAdapter(getActivity());
        ((ListView) rootView.findViewById(R.id.locationList)).setAdapter(adapter);

        // the saved contacts by state (else country), states sorted by name
        List<ContactData> contacts = new Gson().fromJson(ContactPrefs.getContactsJson(getActivity()), new TypeToken<List<ContactData>>() {
        }.getType());
        // Case-insensitive keys let "Texas" and "texas" share one group, named by the first
        // spelling seen, and keep groups in alphabetical order.
        TreeMap<String, LocationData> states = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (contacts != null) {
            for (ContactData contact : contacts) {
                // An empty or null state falls back to the country, and an empty or null country
                // falls back to "Not Determine".
                String state = !TextUtils.isEmpty(contact.getState()) ? contact.getState()
                        : !TextUtils.isEmpty(contact.getCountry()) ? contact.getCountry() : "Not Determine";
                if (!states.containsKey(state)) {
                    LocationData location = new LocationData();
                    location.setState(state);
                    states.put(state, location);
                }
                // Adds to the group's own list, so the contact lands in the LocationData stored in
                // the map.
                states.get(state).getContactDatas().add(contact);
            }
        }
        // TreeMap.values() returns the groups in key order, which is the order the list shows.
        adapter.setLocations(new ArrayList<>(states.values()));
        // Loading is synchronous, so the progress bar is hidden before the view is returned.
        rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
        return rootView;
    }
}
