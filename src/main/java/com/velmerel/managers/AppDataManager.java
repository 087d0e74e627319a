/*
 * Keeps the app's content data (general information, tags and themes) as Gson JSON in the default
 * SharedPreferences, seeded from bundled asset files. Each get method reads its cached copy and,
 * when that is missing or empty, calls the matching update method. The update method reads the
 * asset, parses it, saves it through the save method and returns the result. Mood data is parsed
 * from its asset on every call and never cached. A separate integer data version is stored next to
 * the cached data. Preferences are always opened with SettingsManager's context; the Context
 * argument is used only to open assets.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.cheerleader.BuildConfig;
import com.velmerel.model.Information;
import com.velmerel.model.MoodJson;
import com.velmerel.model.Tag;
import com.velmerel.model.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AppDataManager {

    /**
     * Keys carry the application id, e.g. "PREF_THEMES_JSONcom.velmerel.jokes". Changing the suffix
     * leaves previously saved data unread.
     */
    private static final String PREF_THEMES_JSON = "PREF_THEMES_JSON" + BuildConfig.APPLICATION_ID;
    private static final String PREF_TAGS_JSON = "PREF_TAGS_JSON" + BuildConfig.APPLICATION_ID;
    private static final String PREF_INFORMATION_JSON = "PREF_INFORMATION_JSON" + BuildConfig.APPLICATION_ID;
    private static final String PREF_DATA_VERSION = "PREF_DATA_VERSION" + BuildConfig.APPLICATION_ID;

    /**
     * Returns 0 when no version has been stored yet.
     */
    public static int getDataVersion() {
        return PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).getInt(PREF_DATA_VERSION, 0);
    }

    /**
     * Gson returns null for a null JSON string, so the first call, before anything is saved, loads
     * and caches the asset through updateInformation.
     */
    public static Information getInformation(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        String json = prefs.getString(PREF_INFORMATION_JSON, null);
        Information information = new Gson().fromJson(json, Information.class);
        if (information == null) {
            return updateInformation(context);
        } else {
            return information;
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decoded as UTF-8; returns null
     * when the asset cannot be opened or read.
     */
    private static String getMoodJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("mood.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Parsed afresh on each call; if the asset read failed, Gson receives null and this returns
     * null.
     */
    public static MoodJson getMoodsInformation(Context context){
        String json = getMoodJson(context);
        return new Gson().fromJson(json, new TypeToken<MoodJson>(){}.getType());
    }

    /**
     * A stored but empty list such as "[]" also triggers a reload from the asset, so an empty tag
     * list is never kept in the cache.
     */
    public static ArrayList<Tag> getTags(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        ArrayList<Tag> tags = new ArrayList<>();
        String json = prefs.getString(PREF_TAGS_JSON, null);
        if (json != null) {
            Type type = new TypeToken<ArrayList<Tag>>() {
            }.getType();
            tags = new Gson().fromJson(json, type);
        }

        if (tags.isEmpty()){
            return updateTags(context);
        }
        return tags;
    }

    /**
     * Same fallback rule as getTags: a missing or empty stored list reloads themes.json.
     */
    public static ArrayList<Theme> getThemes(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        ArrayList<Theme> themes = new ArrayList<>();
        String json = prefs.getString(PREF_THEMES_JSON, null);
        if (json != null) {
            Type type = new TypeToken<ArrayList<Theme>>() {
            }.getType();
            themes = new Gson().fromJson(json, type);
        }

        if (themes.isEmpty()){
            return updateThemes(context);
        }
        return themes;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a
     * getInformation call right after this reads the new value.
     */
    public static void saveInformation(Information information){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_INFORMATION_JSON, new Gson().toJson(information));
        editor.apply();
    }

    public static void saveTags(ArrayList<Tag> tags){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_TAGS_JSON, new Gson().toJson(tags));
        editor.apply();
    }

    public static void saveThemes(ArrayList<Theme> themes){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_THEMES_JSON, new Gson().toJson(themes));
        editor.apply();
    }

    /**
     * Stored under its own key; changing it does not clear or reload the cached JSON.
     */
    public static void setDataVersion(int version) {
        PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).edit().putInt(PREF_DATA_VERSION, version).apply();
    }

    /**
     * The asset name depends on the language: if getLanguageFiles returned "_es", the file opened
     * would be "information_es.json". On an IOException it returns null and leaves the cached copy
     * untouched; otherwise the cached copy is overwritten.
     */
    public static Information updateInformation(Context context){
        String json = null;
        try {
            InputStream is = context.getAssets().open("information" + SettingsManager.getLanguageFiles() + ".json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        Information information = new Gson().fromJson(json, Information.class);

        saveInformation(information);
        return information;
    }

    /**
     * Unlike updateInformation, the tag asset has a single name for every language. The parsed
     * list replaces the cached one, and null is returned without saving when the asset cannot be
     * read.
     */
    public static ArrayList<Tag> updateTags(Context context){
        String json = null;
        try {
            InputStream is = context.getAssets().open("tags.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        ArrayList<Tag> tags = new Gson().fromJson(json, new TypeToken<ArrayList<Tag>>(){}.getType());

        saveTags(tags);
        return tags;
    }

    /**
     * Same flow as updateTags, using themes.json and the themes key.
     */
    public static ArrayList<Theme> updateThemes(Context context){
        String json = null;
        try {
            InputStream is = context.getAssets().open("themes.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        ArrayList<Theme> theme = new Gson().fromJson(json, new TypeToken<ArrayList<Theme>>(){}.getType());

        saveThemes(theme);
        return theme;
    }
}
