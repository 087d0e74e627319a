/*
 * Keeps the muted words as a Gson JSON list, and a muted-word length setting, in default
 * SharedPreferences reached through SettingsManager.getContext(). Each list change reads the whole
 * stored list, edits it and writes it back. List writes use apply, while the length is saved with
 * commit.
 */
package com.velmerel.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MutedWordsManager {
	private static final String PREF_MUTED_WORDS = "pref_muted_wordscom.hrd.jokes_";
	private static final String PREF_MUTED_WORDS_LENGTH = "pref_muted_words_lengthcom.hrd.jokes_";

	/**
	 * Skips text already present, compared by exact, case-sensitive equals, so "Cat" and "cat" are
	 * both kept but "cat" is never added twice through here.
	 */
	public static void addMutedWord(String text) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
		ArrayList<String> mutedWords = getMutedWords();
		if (mutedWords == null)
			mutedWords = new ArrayList<String>();

		if (!mutedWords.contains(text))
			mutedWords.add(text);

		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(mutedWords);
		editor.putString(PREF_MUTED_WORDS, json);
		editor.apply();
	}

	/**
	 * position must be from 0 to size minus one, or set throws IndexOutOfBoundsException. No
	 * duplicate check is made, so an edit can repeat an existing word.
	 */
	public static void editMutedWord(String text, int position) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
		ArrayList<String> mutedWords = getMutedWords();
		if (mutedWords == null)
			mutedWords = new ArrayList<String>();

		mutedWords.set(position,text);

		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(mutedWords);
		editor.putString(PREF_MUTED_WORDS, json);
		editor.apply();
	}

	/**
	 * Returns 20 when no length has been stored.
	 */
	public static Integer getMutedWordLength() {
		SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
		return prefs.getInt(PREF_MUTED_WORDS_LENGTH, 20);
	}

	public static ArrayList<String> getMutedWords() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
		String dataAsString = prefs.getString(PREF_MUTED_WORDS, null);
		// With no stored list, a new empty one is returned.
		if (dataAsString != null) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<String>>() {}.getType();
			return gson.fromJson(dataAsString,type);
		}
		return new ArrayList<String>();
	}

	/**
	 * Removes only the first equal entry; text not in the list leaves it unchanged. With null text
	 * nothing is written, though apply still runs.
	 */
	public static void removeMutedWords(String text) {
		ArrayList<String> mutedWords = getMutedWords();
		mutedWords.remove(text);
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).edit();
		if (text != null) {
			Gson gson = new Gson();
			prefEditor.putString(PREF_MUTED_WORDS, gson.toJson(mutedWords));
		}
		prefEditor.apply();
	}

	/**
	 * Uses commit, so the value is written before this returns.
	 */
	public static void setMutedWordLength(int length) {
		SharedPreferences.Editor prefEditor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).edit();
		prefEditor.putInt(PREF_MUTED_WORDS_LENGTH, length);
		prefEditor.commit();
	}
}
