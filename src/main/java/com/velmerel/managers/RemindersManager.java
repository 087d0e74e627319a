/*
 * Keeps three reminders-related values in the default SharedPreferences: a launch counter, a
 * counter for the battery-optimization prompt and a help-shown flag. Every method gets its Context
 * from SettingsManager and reads or writes one key, so SettingsManager must already hold a usable
 * Context before any call. The two add methods read the current count through their matching
 * getter, add one and store the result, while resetRemindersLaunched puts the launch counter back
 * to zero.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class RemindersManager {

    /**
     * Each key names one stored value, so changing a key string makes earlier data unreachable and
     * the getters fall back to their defaults.
     */
    private static final String REMINDERS_LAUNCHED_NUMBER = "reminders_launched_numbercom.hrd.jokes";
    private static final String REMINDERS_HELP_SHOWED = "reminders_help_showedcom.hrd.jokes";
    private static final String REMINDERS_BATTERY_OPTIMIZATION_SHOWED = "reminders_battery_optimizationcom.hrd.jokes";

    /** Add a new launch for Reminders **/
    public static void addRemindersLaunched(){

        // A missing key reads as 0, so the very first call stores 1.
        int launches = getRemindersLaunched();
        launches = launches + 1;

        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(REMINDERS_LAUNCHED_NUMBER, launches);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new count.
        editor.apply();

    }

    /**
     * Counts how often the battery-optimization prompt has been shown, with the same
     * read-add-write steps as addRemindersLaunched; e.g. a stored 2 becomes 3.
     */
    public static void addRemindersBatteryOptimizationShowed(){

        int showed = getRemindersBatteryOptimizationShowed();
        showed = showed + 1;

        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(REMINDERS_BATTERY_OPTIMIZATION_SHOWED, showed);
        editor.apply();

    }

    /** Change the help was showed for Reminders **/
    public static void setRemindersHelpShowed(boolean help){
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REMINDERS_HELP_SHOWED, help);
        // commit() writes synchronously on the calling thread, unlike the apply() calls in the
        // rest of this class.
        editor.commit();
    }

    /**
     * Returns 0 until addRemindersBatteryOptimizationShowed has run at least once.
     */
    public static int getRemindersBatteryOptimizationShowed(){
        Context context = SettingsManager.getContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int lastValue = settings.getInt(REMINDERS_BATTERY_OPTIMIZATION_SHOWED, 0);

        return lastValue;
    }

    /** Get the reminders launched **/
    public static int getRemindersLaunched(){

        Context context = SettingsManager.getContext();

        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        int lastValue = settings.getInt(REMINDERS_LAUNCHED_NUMBER, 0);

        return lastValue;
    }

    /** If the help was showed for Reminders **/
    public static boolean isRemindersHelpShowed(){
        Context context = SettingsManager.getContext();

        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the help counts as unseen until setRemindersHelpShowed(true) has
        // stored a value.
        boolean helpShowed = settings.getBoolean(REMINDERS_HELP_SHOWED, false);

        return helpShowed;
    }

    /** Reset number of launched reminders **/
    public static void resetRemindersLaunched(){
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores 0 instead of removing the key; either way getRemindersLaunched returns 0
        // afterwards.
        editor.putInt(REMINDERS_LAUNCHED_NUMBER, 0);
        editor.apply();
    }
}
