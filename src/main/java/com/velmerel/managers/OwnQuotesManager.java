package com.velmerel.managers;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's own quotes, stored as a Gson JSON array of lines in the order they were added. A line
 * is what AddYourOwnActivity builds, "date %% text" or "date %% text. @ -author" (a word entry is
 * "word @ type description"), which QuotesManager.getQuote reads like any quote line.
 */
public class OwnQuotesManager {

    private static final String PREF_OWN_QUOTES = "pref_own_quotes_com.velmerel.jokes";

    /**
     * Oldest first; an empty list when none were added.
     */
    public static synchronized ArrayList<String> getOwnQuotes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        String json = prefs.getString(PREF_OWN_QUOTES, null);
        if (json != null) {
            ArrayList<String> quotes = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (quotes != null) {
                return quotes;
            }
        }
        return new ArrayList<>();
    }

    public static synchronized void addOwnQuote(String quote) {
        if (quote == null || quote.isEmpty()) {
            return;
        }
        ArrayList<String> quotes = getOwnQuotes();
        quotes.add(quote);
        save(quotes);
    }

    /**
     * position indexes the list as AddYourOwnActivity shows it: without duplicates and newest
     * first. Every stored copy of the entry at that position is replaced, in place.
     */
    public static synchronized void editOwnQuote(String quote, int position) {
        if (quote == null || quote.isEmpty()) {
            return;
        }
        ArrayList<String> quotes = getOwnQuotes();
        ArrayList<String> shown = QuotesManager.removeDuplicates(quotes);
        Collections.reverse(shown);
        if (position < 0 || position >= shown.size()) {
            return;
        }
        String old = shown.get(position);
        for (int i = 0; i < quotes.size(); i++) {
            if (quotes.get(i).equals(old)) {
                quotes.set(i, quote);
            }
        }
        save(quotes);
    }

    /**
     * Removes every stored copy of the quote.
     */
    public static synchronized void removeOwnQuote(String quote) {
        ArrayList<String> quotes = getOwnQuotes();
        if (quotes.removeAll(Collections.singleton(quote))) {
            save(quotes);
        }
    }

    private static void save(ArrayList<String> quotes) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).edit();
        editor.putString(PREF_OWN_QUOTES, new Gson().toJson(quotes));
        editor.commit();
    }
}
