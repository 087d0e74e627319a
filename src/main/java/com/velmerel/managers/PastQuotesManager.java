package com.velmerel.managers;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the quotes the user has seen (feed pages and reminder notifications), stored as a
 * Gson JSON array, oldest first.
 */
public class PastQuotesManager {

    private static final String PREF_PAST_QUOTES = "pref_past_quotes_com.velmerel.jokes";
    /**
     * The oldest entries are dropped past this size.
     */
    private static final int MAX_PAST_QUOTES = 500;

    /**
     * A quote seen again moves to the end, so each quote is listed once, at its latest sighting.
     */
    public static synchronized void addPastQuote(String quote) {
        if (quote == null || quote.isEmpty()) {
            return;
        }
        ArrayList<String> quotes = getPastQuotes();
        quotes.remove(quote);
        quotes.add(quote);
        while (quotes.size() > MAX_PAST_QUOTES) {
            quotes.remove(0);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).edit();
        editor.putString(PREF_PAST_QUOTES, new Gson().toJson(quotes));
        editor.apply();
    }

    /**
     * Oldest first; an empty list when nothing was seen yet.
     */
    public static synchronized ArrayList<String> getPastQuotes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        String json = prefs.getString(PREF_PAST_QUOTES, null);
        if (json != null) {
            ArrayList<String> quotes = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (quotes != null) {
                return quotes;
            }
        }
        return new ArrayList<>();
    }
}
