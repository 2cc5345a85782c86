/*
 * Reads and writes the search history as one JSON string under "search_history" through
 * PhoneActions, converting with Gson. Reads drop null entries and turn an empty or unparseable
 * string into an empty list. Saving puts the given entries first, then appends each stored entry
 * whose number and country code match none of them. A re-searched number therefore moves to the
 * front instead of appearing twice.
 */
package com.example.util;

import android.content.Context;

import com.example.object.SearchHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The searched numbers, newest first, kept as a JSON list in the app's store.
 */
public class SearchHistoryStore {
    private static final String KEY_SEARCH_HISTORY = "search_history";

    private Context context;
    private Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the element type SearchHistory, which a plain List
     * class literal would lose, so Gson builds SearchHistory objects rather than untyped maps.
     */
    private Type historyListType = new TypeToken<List<SearchHistory>>() {
    }.getType();

    public SearchHistoryStore(Context context) {
        this.context = context;
    }

    public List<SearchHistory> getHistories() {
        String json = PhoneActions.getValue(context, KEY_SEARCH_HISTORY);
        List<SearchHistory> histories = null;
        if (!json.equals("")) {
            try {
                histories = gson.fromJson(json, historyListType);
            } catch (RuntimeException e) {
                histories = null;
            }
        }
        ArrayList<SearchHistory> result = new ArrayList<SearchHistory>();
        if (histories != null) {
            for (SearchHistory history : histories) {
                if (history != null) {
                    result.add(history);
                }
            }
        }
        return result;
    }

    public void saveHistories(List<SearchHistory> newHistories) {
        ArrayList<SearchHistory> result = new ArrayList<SearchHistory>();
        if (newHistories != null) {
            for (SearchHistory history : newHistories) {
                if (history != null) {
                    result.add(history);
                }
            }
        }
        // Example: stored [A, B] and new [B2], where B2 has B's number and country code, saves
        // [B2, A]. Duplicates inside the new list itself are not merged.
        for (SearchHistory stored : getHistories()) {
            boolean replaced = false;
            for (SearchHistory history : result) {
                if (sameNumber(stored, history)) {
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                result.add(stored);
            }
        }
        PhoneActions.putValue(context, KEY_SEARCH_HISTORY, gson.toJson(result));
    }

    /**
     * Two null numbers count as equal, as do two null country codes.
     */
    private static boolean sameNumber(SearchHistory a, SearchHistory b) {
        return same(a.getNumber(), b.getNumber()) && same(a.getCountryCode(), b.getCountryCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
