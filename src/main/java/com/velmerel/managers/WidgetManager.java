/*
 * Stores the widget time as a string in default SharedPreferences; reads return "1800000" when
 * nothing is saved.
 */
package com.velmerel.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetManager {
    private final static String WIDGET_TIME = "widget_timecom.hrd.jokes";

    public static String getWidgetTime() {
        // The default applies only while the key is absent, and callers must parse the string.
        return PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).getString(WIDGET_TIME, "1800000");
    }

    public static void setWidgetTime(String time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext()).edit();
        editor.putString(WIDGET_TIME, time);
        editor.commit();
    }
}
