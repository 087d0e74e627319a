/*
 * Stores two lists in the default SharedPreferences as Gson JSON: the mood history and the
 * selected mood categories. Readers parse the stored string into a new list each time and return
 * an empty list when the key was never written. History writes read the current list, change it
 * and rewrite it whole, while the category selection is replaced outright. All writes use a
 * synchronous commit, and the context comes from Quotes.getInstance().
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.Quotes;
import com.velmerel.model.Category;
import com.velmerel.model.Mood;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MoodManager {
	private static final String PREF_MOOD_CATEGORIES = "pref_mood_categoriescom.hrd.jokes";
	private static final String PREF_MOOD_HISTORY = "pref_mood_historycom.hrd.jokes";

	public static Context getContext() {
		return Quotes.getInstance();
	}

	/**
	 * Each call parses a new list, so editing the returned list does not change what is stored.
	 */
	public static ArrayList<Mood> getMoodHistory() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String dataAsString = prefs.getString(PREF_MOOD_HISTORY, null);
		if (dataAsString != null) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Mood>>() {}.getType();
			return gson.fromJson(dataAsString,type);
		}
		return new ArrayList<Mood>();
	}

	public static ArrayList<Category> getSelectedMoodCategories() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String dataAsString = prefs.getString(PREF_MOOD_CATEGORIES, null);
		if (dataAsString != null) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Category>>() {}.getType();
			return gson.fromJson(dataAsString,type);
		}
		return new ArrayList<>();
	}

	public static void removeMood(Mood mood) {
		ArrayList<Mood> moods = getMoodHistory();
		for (Mood m: moods){
			// Matches by mood id with equals, removes only the first match and breaks at once,
			// because continuing the for-each after remove can throw
			// ConcurrentModificationException.
			if (m.getMoodId().equals(mood.getMoodId())) {
				moods.remove(moods.indexOf(m));
				break;
			}
		}
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		if (mood != null) {
			Gson gson = new Gson();
			prefEditor.putString(PREF_MOOD_HISTORY, gson.toJson(moods));
		}
		prefEditor.commit();
	}

	/**
	 * Appends without checking ids, so saving the same mood twice stores it twice.
	 */
	public static void saveMoodHistory(Mood mood) {
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		ArrayList<Mood> moods = getMoodHistory();
		moods.add(mood);
		Gson gson = new Gson();
		prefEditor.putString(PREF_MOOD_HISTORY, gson.toJson(moods));
		prefEditor.commit();
	}

	/**
	 * Any exception is swallowed, which leaves the previous selection stored.
	 */
	public static void setSelectedMoodCategories(ArrayList<Category> categories) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		try {
			SharedPreferences.Editor prefEditor = prefs.edit();
			Gson gson = new Gson();
			prefEditor.putString(PREF_MOOD_CATEGORIES, gson.toJson(categories));
			prefEditor.commit();
		} catch (Exception e){}
	}
}
