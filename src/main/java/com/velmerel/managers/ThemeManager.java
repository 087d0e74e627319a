/*
 * Keeps the applied theme and a separate edit theme as Gson JSON in default SharedPreferences, and
 * reorders theme lists by day of month. orderThemesByDay cuts the list into blocks of twelve,
 * splits each block into up to four groups and rotates them by getBlockLoad's value of 1 to 4.
 * This way a different group leads each block on different days.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.velmerel.Quotes;
import com.velmerel.model.Theme;

import java.util.ArrayList;
import java.util.Calendar;

public class ThemeManager {

    /**
     * Preference key for the applied theme; PREF_EDIT_THEME holds a separate, edited copy.
     */
    private static final String PREF_THEME = "pref_theme_com.velmerel.jokes";
    private static final String PREF_EDIT_THEME = "pref_edit_theme_com.velmerel.jokes";

    private static Context getContext() {
        return Quotes.getInstance();
    }

    public static Theme getTheme() {
        // An absent key yields null; otherwise the stored JSON is rebuilt into a Theme.
        String themeJson = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_THEME, null);
        if(themeJson != null) {
            return new Gson().fromJson(themeJson, Theme.class);
        } else {
            return null;
        }
    }

    /**
     * A null theme leaves any stored theme in place, and commit still runs synchronously.
     */
    public static void saveThemeData(Theme theme) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Quotes.getInstance()).edit();
        if(theme != null) {
            editor.putString(PREF_THEME, new Gson().toJson(theme));
        }
        editor.commit();
    }

    public static void saveEditTheme(Theme theme) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Quotes.getInstance()).edit();
        if(theme != null) {
            editor.putString(PREF_EDIT_THEME, new Gson().toJson(theme));
        } else {
            // Putting null for a key removes it from SharedPreferences, so getEditTheme then
            // returns null.
            editor.putString(PREF_EDIT_THEME, null);
        }
        editor.commit();
    }

    public static Theme getEditTheme() {
        String themeJson = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_EDIT_THEME, null);
        if(themeJson != null) {
            return new Gson().fromJson(themeJson, Theme.class);
        } else {
            return null;
        }
    }

    public static ArrayList<Theme> orderThemesByDay(ArrayList<Theme> themes) {
        ArrayList<Theme> auxList = new ArrayList<>();
        ArrayList<Theme> holdList = new ArrayList<>();
        for (Theme s : themes) {
            holdList.add(s);
            // A block closes at twelve items, or when the current theme's first occurrence by
            // equals is at the last index. If the last theme also appears earlier, the leftover
            // partial block is never added.
            if (holdList.size() == 12 || themes.indexOf(s) == themes.size() - 1) {
                int tamGroup = holdList.size();
                ArrayList<Theme> group1 = new ArrayList<>();
                ArrayList<Theme> group2 = new ArrayList<>();
                ArrayList<Theme> group3 = new ArrayList<>();
                ArrayList<Theme> group4 = new ArrayList<>();
                // Group sizes are 3/3/3/rest for 12 items, 3/3/rest for 8–11, 3/rest for 4–7, and
                // one group for 1–3.
                if (tamGroup >= 12) {
                    group1.addAll(holdList.subList(0, 3));
                    group2.addAll(holdList.subList(3, 6));
                    group3.addAll(holdList.subList(6, 9));
                    group4.addAll(holdList.subList(9, tamGroup));
                } else if (tamGroup >= 8) {
                    group1.addAll(holdList.subList(0, 3));
                    group2.addAll(holdList.subList(3, 6));
                    group3.addAll(holdList.subList(6, tamGroup));
                } else if (tamGroup >= 4) {
                    group1.addAll(holdList.subList(0, 3));
                    group2.addAll(holdList.subList(3, tamGroup));
                } else {
                    group1.addAll(holdList);
                }
                // Empty groups add nothing. With twelve themes and load 3, the output order is
                // indices 6–8, 9–11, 0–2, 3–5. With five themes and load 2, it is 3–4, then 0–2.
                int blockLoad = getBlockLoad();
                switch (blockLoad) {
                    case 1:
                        auxList.addAll(group1);
                        auxList.addAll(group2);
                        auxList.addAll(group3);
                        auxList.addAll(group4);
                        break;
                    case 2:
                        auxList.addAll(group2);
                        auxList.addAll(group3);
                        auxList.addAll(group4);
                        auxList.addAll(group1);
                        break;
                    case 3:
                        auxList.addAll(group3);
                        auxList.addAll(group4);
                        auxList.addAll(group1);
                        auxList.addAll(group2);
                        break;
                    case 4:
                        auxList.addAll(group4);
                        auxList.addAll(group1);
                        auxList.addAll(group2);
                        auxList.addAll(group3);
                        break;
                }
                holdList = new ArrayList<>();
            }
        }
        return auxList;
    }

    /**
     * Reads the day of month from the default-zone Calendar. Days 4, 11, 15, 19, 23, 27 and 31
     * fall through to 4, so the values do not cycle evenly. For example, day 8 gives 1, not 4.
     */
    public static int getBlockLoad() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        switch (day) {
            case 1:
            case 5:
            case 8:
            case 12:
            case 16:
            case 20:
            case 24:
            case 28:
                return 1;
            case 2:
            case 6:
            case 9:
            case 13:
            case 17:
            case 21:
            case 25:
            case 29:
                return 2;
            case 3:
            case 7:
            case 10:
            case 14:
            case 18:
            case 22:
            case 26:
            case 30:
                return 3;
            default:
                return 4;
        }
    }
}
