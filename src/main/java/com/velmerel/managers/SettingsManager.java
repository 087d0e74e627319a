package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.Quotes;
import com.velmerel.model.Tag;
import com.velmerel.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-wide settings and flags, kept in the default SharedPreferences. Every value has a default
 * for a fresh install, so no getter returns null unless null is its "not set" meaning (access
 * date, A/B test groups).
 */
public class SettingsManager {

    /**
     * The language whose data files carry no suffix ("quotes", "information.json").
     */
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Gender value that keeps the plain quotes file as the home feed (see QuotesHomeActivity).
     */
    private static final String DEFAULT_GENDER = "not say";
    /**
     * The first ad slot of a feed is this value + 3 (QuotesHomeActivity.addAds), and every page
     * seen moves it one step closer, down to 0.
     */
    private static final int DEFAULT_QUOTES_BEFORE_ADS = 7;
    /**
     * Idle time in ms before home shows the swipe hint again on a later start. Home shows it only
     * for values up to 10000.
     */
    private static final int SWIPE_TIME = 5000;

    private static final String PREF_DARK_MODE = "pref_dark_mode_com.velmerel.jokes";
    private static final String PREF_PREMIUM = "pref_premium_com.velmerel.jokes";
    private static final String PREF_HAVE_SUBSCRIPTION = "pref_have_subscription_com.velmerel.jokes";
    private static final String PREF_LANGUAGE = "pref_language_com.velmerel.jokes";
    private static final String PREF_GENDER = "pref_gender_com.velmerel.jokes";
    private static final String PREF_FIRST_TIME_APP = "pref_first_time_app_com.velmerel.jokes";
    private static final String PREF_FIRST_TIME = "pref_first_time_com.velmerel.jokes";
    private static final String PREF_SELECTED_TAGS = "pref_selected_tags_com.velmerel.jokes";
    private static final String PREF_UPDATED_TAGS = "pref_updated_tags_com.velmerel.jokes";
    private static final String PREF_RATE_DONE = "pref_rate_done_com.velmerel.jokes";
    private static final String PREF_RATE_SHOWED = "pref_rate_showed_com.velmerel.jokes";
    private static final String PREF_QUOTES_BEFORE_ADS = "pref_quotes_before_ads_com.velmerel.jokes";
    private static final String PREF_DATE_ACCESS_APP = "pref_date_access_app_com.velmerel.jokes";
    private static final String PREF_BAR_HIDE_START = "pref_bar_hide_start_com.velmerel.jokes";
    private static final String PREF_FEED_FAVORITE_SHOWED = "pref_feed_favorite_showed_com.velmerel.jokes";
    private static final String PREF_CATEGORIES_OPEN = "pref_categories_open_com.velmerel.jokes";
    private static final String PREF_THEMES_OPEN = "pref_themes_open_com.velmerel.jokes";
    private static final String PREF_TEST_ACTIVE_CATEGORIES = "pref_test_active_categories_com.velmerel.jokes";
    private static final String PREF_TEST_PROMPTS = "pref_test_prompts_com.velmerel.jokes";
    private static final String PREF_MIXPANEL_DISTINCT_ID = "pref_mixpanel_distinct_id_com.velmerel.jokes";
    private static final String PREF_PUSH_TOKEN = "pref_push_token_com.velmerel.jokes";

    /**
     * Temporal premium (a rewarded ad's minute, see Quotes.startTemporalPremium) lives in memory
     * only, held for the application that started it, so a process that dies within the minute
     * does not leave it switched on.
     */
    private static volatile Context temporalPremium;

    static Context getContext() {
        return Quotes.getInstance();
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    // Mode

    public static boolean isDarkMode() {
        return getPrefs().getBoolean(PREF_DARK_MODE, false);
    }

    public static void setDarkMode(boolean darkMode) {
        getPrefs().edit().putBoolean(PREF_DARK_MODE, darkMode).commit();
    }

    // Premium

    public static boolean isPremium() {
        return getPrefs().getBoolean(PREF_PREMIUM, false);
    }

    public static void setPremium(boolean premium) {
        getPrefs().edit().putBoolean(PREF_PREMIUM, premium).commit();
    }

    public static boolean isTemporalPremium() {
        return temporalPremium != null && temporalPremium == getContext();
    }

    public static void setTemporalPremium(boolean temporal) {
        temporalPremium = temporal ? getContext() : null;
    }

    /**
     * True once a purchase or restore found a subscription; home clears it when premium is gone,
     * to show the expiry screen once.
     */
    public static boolean haveSubscription() {
        return getPrefs().getBoolean(PREF_HAVE_SUBSCRIPTION, false);
    }

    public static void setHaveSubscription(boolean haveSubscription) {
        getPrefs().edit().putBoolean(PREF_HAVE_SUBSCRIPTION, haveSubscription).commit();
    }

    // Language

    /**
     * The language code of the app's data. On the first call it is taken from the device when the
     * app ships that language (a raw "quotes_<code>" file), otherwise "en", and then stored so
     * that cached data and the file names keep matching.
     */
    public static String getLanguage() {
        SharedPreferences prefs = getPrefs();
        String language = prefs.getString(PREF_LANGUAGE, null);
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
            if (!isLanguageShipped(language)) {
                language = DEFAULT_LANGUAGE;
            }
            prefs.edit().putString(PREF_LANGUAGE, language).apply();
        }
        return language;
    }

    /**
     * For a language picker; only languages whose data ships should be passed.
     */
    public static void setLanguage(String language) {
        getPrefs().edit().putString(PREF_LANGUAGE, language).commit();
    }

    /**
     * Suffix of the data file names: "" for the default language, "_es" for Spanish, so callers
     * build "quotes" + getLanguageFiles() or "information" + getLanguageFiles() + ".json".
     */
    public static String getLanguageFiles() {
        String language = getLanguage();
        if (DEFAULT_LANGUAGE.equals(language)) {
            return "";
        }
        return "_" + language;
    }

    private static boolean isLanguageShipped(String language) {
        if (language == null || language.isEmpty()) {
            return false;
        }
        if (DEFAULT_LANGUAGE.equals(language)) {
            return true;
        }
        Context context = getContext();
        return context.getResources().getIdentifier("quotes_" + language, "raw", context.getPackageName()) != 0;
    }

    // Profile

    /**
     * One of "male", "female" or "not say"; never null.
     */
    public static String getGender() {
        return getPrefs().getString(PREF_GENDER, DEFAULT_GENDER);
    }

    public static void setGender(String gender) {
        getPrefs().edit().putString(PREF_GENDER, gender != null ? gender : DEFAULT_GENDER).commit();
    }

    /**
     * The topics chosen in onboarding or in the tags screen; an empty list when none.
     */
    public static ArrayList<Tag> getSelectedTags() {
        String json = getPrefs().getString(PREF_SELECTED_TAGS, null);
        if (json != null) {
            ArrayList<Tag> tags = new Gson().fromJson(json, new TypeToken<List<Tag>>() {
            }.getType());
            if (tags != null) {
                return tags;
            }
        }
        return new ArrayList<>();
    }

    public static void setSelectedTags(ArrayList<Tag> tags) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        getPrefs().edit().putString(PREF_SELECTED_TAGS, new Gson().toJson(tags)).commit();
    }

    /**
     * Set when topics changed in settings, so home reloads its feed once.
     */
    public static boolean isUpdatedTags() {
        return getPrefs().getBoolean(PREF_UPDATED_TAGS, false);
    }

    public static void setUpdatedTags(boolean updated) {
        getPrefs().edit().putBoolean(PREF_UPDATED_TAGS, updated).commit();
    }

    // First runs

    /**
     * True until onboarding has finished; the launcher sends a first run to onboarding.
     */
    public static boolean isFirstTimeApp() {
        return getPrefs().getBoolean(PREF_FIRST_TIME_APP, true);
    }

    public static void setFirstTimeApp(boolean firstTime) {
        getPrefs().edit().putBoolean(PREF_FIRST_TIME_APP, firstTime).commit();
    }

    /**
     * True until the first quote page of the feed has been shown.
     */
    public static boolean isFirstTime() {
        return getPrefs().getBoolean(PREF_FIRST_TIME, true);
    }

    public static void setFirstTime(boolean firstTime) {
        getPrefs().edit().putBoolean(PREF_FIRST_TIME, firstTime).commit();
    }

    // Rate

    public static boolean isRateDone() {
        return getPrefs().getBoolean(PREF_RATE_DONE, false);
    }

    public static void setRateDone() {
        getPrefs().edit().putBoolean(PREF_RATE_DONE, true).commit();
    }

    public static boolean isRateShowed() {
        return getPrefs().getBoolean(PREF_RATE_SHOWED, false);
    }

    public static void setRateShowed() {
        getPrefs().edit().putBoolean(PREF_RATE_SHOWED, true).commit();
    }

    // Feed

    public static int getQuotesBeforeAds() {
        return getPrefs().getInt(PREF_QUOTES_BEFORE_ADS, DEFAULT_QUOTES_BEFORE_ADS);
    }

    /**
     * Called on every page seen; stops at 0 so the first ad slot never leaves the feed.
     */
    public static void decrementQuotesBeforeAds() {
        int quotesBeforeAds = getQuotesBeforeAds();
        if (quotesBeforeAds > 0) {
            getPrefs().edit().putInt(PREF_QUOTES_BEFORE_ADS, quotesBeforeAds - 1).apply();
        }
    }

    /**
     * How many different quotes the user has read: the size of the read history that
     * QuotesManager keeps.
     */
    public static int getNumberQuotesRead() {
        return QuotesManager.getReadQuotes().size();
    }

    public static int getSwipeTime() {
        return SWIPE_TIME;
    }

    public static boolean isBarHideStart() {
        return getPrefs().getBoolean(PREF_BAR_HIDE_START, false);
    }

    public static void setBarHideStart(boolean barHideStart) {
        getPrefs().edit().putBoolean(PREF_BAR_HIDE_START, barHideStart).apply();
    }

    public static boolean isFeedFavoriteShowed() {
        return getPrefs().getBoolean(PREF_FEED_FAVORITE_SHOWED, false);
    }

    public static void setFeedFavoriteShowed() {
        getPrefs().edit().putBoolean(PREF_FEED_FAVORITE_SHOWED, true).apply();
    }

    /**
     * The last access date as "yyyyMMdd" (see Utils.formatDate), or null when none was stored.
     */
    public static String getDateAccessApp() {
        return getPrefs().getString(PREF_DATE_ACCESS_APP, null);
    }

    public static void setDateAccessApp(String date) {
        getPrefs().edit().putString(PREF_DATE_ACCESS_APP, date).commit();
    }

    // Screens opened at least once (browse prompts)

    public static boolean isCategoriesOpen() {
        return getPrefs().getBoolean(PREF_CATEGORIES_OPEN, false);
    }

    public static void setCategoriesOpen() {
        getPrefs().edit().putBoolean(PREF_CATEGORIES_OPEN, true).apply();
    }

    public static boolean isThemesOpen() {
        return getPrefs().getBoolean(PREF_THEMES_OPEN, false);
    }

    public static void setThemesOpen() {
        getPrefs().edit().putBoolean(PREF_THEMES_OPEN, true).apply();
    }

    // A/B tests: null means no group yet, "" a failed assignment, otherwise "A" or "B"

    public static String getTestActiveCategories() {
        return getPrefs().getString(PREF_TEST_ACTIVE_CATEGORIES, null);
    }

    /**
     * A null group removes the stored one.
     */
    public static void setTestActiveCategories(String group) {
        getPrefs().edit().putString(PREF_TEST_ACTIVE_CATEGORIES, group).commit();
    }

    public static String getTestPrompts() {
        return getPrefs().getString(PREF_TEST_PROMPTS, null);
    }

    public static void setTestPrompts(String group) {
        getPrefs().edit().putString(PREF_TEST_PROMPTS, group).commit();
    }

    // Analytics and push

    /**
     * Made once with Utils.generateDistinctId and kept, so every session identifies as the same
     * user.
     */
    public static synchronized String getMixpanelDistinctId() {
        SharedPreferences prefs = getPrefs();
        String distinctId = prefs.getString(PREF_MIXPANEL_DISTINCT_ID, null);
        if (distinctId == null) {
            distinctId = Utils.generateDistinctId();
            prefs.edit().putString(PREF_MIXPANEL_DISTINCT_ID, distinctId).commit();
        }
        return distinctId;
    }

    public static void setPushToken(String token) {
        getPrefs().edit().putString(PREF_PUSH_TOKEN, token).apply();
    }
}
