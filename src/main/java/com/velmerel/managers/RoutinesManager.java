/*
 * Stores the list of Routine objects as one Gson JSON string under a single SharedPreferences key,
 * with create, add, update, remove and bulk-save operations on it. Every change reads the whole
 * list through getRoutines, edits it in memory and rewrites the full JSON. Update and remove find
 * a routine by its routine ID. The class also snaps stored start and end times to half-hour steps
 * in one pass, recorded under a separate boolean key, and shifts "HH:mm" times by 30 minutes for
 * the time picker.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.model.Category;
import com.velmerel.model.Routine;
import com.velmerel.utils.DateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RoutinesManager {

    /**
     * Holds the whole routine list as a JSON array string; UPDATED_NEW_ROUTINES records that the
     * half-hour rounding pass has run.
     */
    private static final String ROUTINES = "routinescom.hrd.jokes";
    private static final String UPDATED_NEW_ROUTINES = "updates_new_routines_com.velmerel.jokes";


    /* Creacion de ejemplos iniciales */
    public static void createDefaultRoutines() {

        // Create routines
        ArrayList<Routine> routines = new ArrayList<>();

        // Params (globals)
        String startDate = "09:00";
        String endDate = "22:00";
        String sound = "positive";
        boolean defaultRoutine = true;
        boolean active = true;
        boolean canDelete = true;

        // Numbers of day per category
        int number = 10; // per initial category (year)

        // Active Days
        ArrayList<Boolean> dayElements = new ArrayList<>();
        // Seven flags, all true, so every entry of the day list starts enabled.
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);

        // Days Routines
        ArrayList<Category> categoriesDays = new ArrayList<>();
        categoriesDays.add(new Category("quotes", "General"));

        // The number here is 10 against 3 in createNewRoutine, and the ninth argument is false
        // where createNewRoutine passes true.
        Routine yearRoutine = new Routine(number, startDate, endDate, dayElements, sound, defaultRoutine, categoriesDays, active, false, canDelete);
        // The list is stored through saveRoutines, so any routines already stored are replaced by
        // this one-element list.
        routines.add(yearRoutine);

        //Save routines
        RoutinesManager.saveRoutines(routines);

    }

    /** Gets a list of routines **/
    public static ArrayList<Routine> getRoutines(){

        Context context = SettingsManager.getContext();

        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields null and an empty list is returned; each call deserializes a new
        // list, so callers can change it freely until they save it.
        String routinesString = settings.getString(ROUTINES, null);
        if (routinesString != null) {
            // The TypeToken keeps the generic ArrayList<Routine> type at runtime so Gson builds
            // Routine objects rather than maps.
            Type type = new TypeToken<ArrayList<Routine>>() {}.getType();
            ArrayList<Routine> routines = new Gson().fromJson(routinesString, type);
            return routines;
        } else {
            return new ArrayList<>();
        }
    }

    /** Gets if there are any active routine **/
    public static boolean haveActiveRoutine(){

        ArrayList<Routine> routines = RoutinesManager.getRoutines();
        boolean haveActive = false;

        for(Routine routine: routines){
            // A routine counts only when it is active and its number is above zero; an active
            // routine with number 0 is ignored, and an empty list gives false.
            if(routine.isActive() && routine.getNumber() > 0){
                haveActive = true;
                break;
            }
        }

        return haveActive;
    }

    public static Routine createNewRoutine() {


        // Params
        String startDate = "09:00";
        String endDate = "22:00";
        int number = 3;
        String sound = "positive";
        boolean defaultRoutine = true;
        boolean active = true;
        boolean canDelete = true;

        ArrayList<Boolean> dayElements = new ArrayList<>();
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);
        dayElements.add(true);


        ArrayList<Category> categoriesDays = new ArrayList<>();
        categoriesDays.add(new Category("quotes", "General"));

        // Unlike createDefaultRoutines, this appends to the stored list instead of replacing it,
        // and returns the same instance that was saved.
        Routine newRoutine = new Routine(number, startDate, endDate, dayElements, sound, defaultRoutine, categoriesDays, active, true, canDelete);

        //Save routine
        saveRoutine(newRoutine);

        return newRoutine;
    }

    /** Adds a routine **/
    public static void saveRoutine(Routine routine){

        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Save list
        ArrayList<Routine> routines = RoutinesManager.getRoutines();
        // No check for an existing ID is made, so saving the same routine twice stores it twice.
        routines.add(routine);

        // Save
        String json = new Gson().toJson(routines);
        editor.putString(ROUTINES, json);
        editor.commit();
    }

    public static void changeUpdatedNewRoutines(){
        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(UPDATED_NEW_ROUTINES, true);
        editor.apply();
    }

    public static boolean isUpdatedNewRoutines(){

        Context context = SettingsManager.getContext();

        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(UPDATED_NEW_ROUTINES, false);
    }

    /** Updates a routine **/
    public static void updateRoutine(Routine updatedRoutine, boolean active){

        // The flag is set on the caller's object, so the caller sees it even when no stored
        // routine matches.
        updatedRoutine.setActive(active);

        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Save list
        ArrayList<Routine> routines = RoutinesManager.getRoutines();
        for(Routine routine: routines){
            // With no matching ID the list is written back unchanged and the routine is not added;
            // every stored routine needs a non-null ID for this equals call.
            if(routine.getRoutineId().equals(updatedRoutine.getRoutineId())){
                routines.set(routines.indexOf(routine), updatedRoutine);
                break;
            }
        }
        String json = new Gson().toJson(routines);
        editor.putString(ROUTINES, json);
        editor.commit();
    }

    /** Delete a routine **/
    public static void removeRoutine(Routine routine){

        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Save list
        ArrayList<Routine> routines = RoutinesManager.getRoutines();
        for(Routine routineItem: routines){
            if(routineItem.getRoutineId().equals(routine.getRoutineId())){
                // The break right after remove stops the for-each before its iterator advances
                // again, so no ConcurrentModificationException is thrown; only the first match is
                // removed.
                routines.remove(routineItem);
                break;
            }
        }

        // Save no elements
        String json = new Gson().toJson(routines);
        // Removing the last routine stores the empty JSON array "[]", which getRoutines reads back
        // as an empty list.
        editor.putString(ROUTINES, json);
        editor.commit();
    }

    /** Modifies minutes shown in time picker. Add 30 min to add */
    public static String increaseMinutesRoutine(String date){
        // The time is parsed and formatted again with the same "HH:mm" pattern, so only hour and
        // minute come back, e.g. "09:00" gives "09:30".
        Date dateFormatHHMM = DateUtils.addMinutesToDate(30, DateUtils.convertStringToDate(date, "HH:mm"));
        return DateUtils.convertDateToString(dateFormatHHMM, "HH:mm");
    }

    /** Modifies minutes shown in time picker. Remove 30 min to subtract */
    public static String decreaseMinutesRoutine(String date){
        Date dateFormatHHMM = DateUtils.removeMinutesToDate(30, DateUtils.convertStringToDate(date, "HH:mm"));
        return DateUtils.convertDateToString(dateFormatHHMM, "HH:mm");
    }

    /** Updates all old dates from schedules from 30 minutes period*/
    public static void updateToNewRoutinesTime(){

        ArrayList<Routine> routines = getRoutines();

        // Start times are parsed with no null check, so every stored routine needs one; end times
        // are rounded only when present and non-empty.
        for(Routine routine: routines){

            // Start
            Date actualDate = DateUtils.convertStringToDate(routine.getStartDate(), "HH:mm");
            Calendar actualCal = Calendar.getInstance();
            actualCal.setTime(actualDate);
            Calendar newCal = roundMinutesAndHours(actualCal);
            Date newDate = new Date(newCal.getTimeInMillis());
            routine.setStartDate(DateUtils.convertDateToString(newDate, "HH:mm"));

            // End
            if(routine.getEndDate() != null && !routine.getEndDate().isEmpty()){
                Date actualEndDate = DateUtils.convertStringToDate(routine.getEndDate(), "HH:mm");
                Calendar actualEndCal = Calendar.getInstance();
                actualEndCal.setTime(actualEndDate);
                Calendar newEndCal = roundMinutesAndHours(actualEndCal);
                // In case that start and end were the same
                if(newCal.get(Calendar.MINUTE) == newEndCal.get(Calendar.MINUTE) && newCal.get(Calendar.HOUR_OF_DAY) == newEndCal.get(Calendar.HOUR_OF_DAY)){
                    newEndCal.add(Calendar.MINUTE, 30);
                }
                Date newEndDate = new Date(newEndCal.getTimeInMillis());
                routine.setEndDate(DateUtils.convertDateToString(newEndDate, "HH:mm"));
            }
        }
        // The flag is stored with apply() before the rounded list is written with commit().
        changeUpdatedNewRoutines();
        RoutinesManager.saveRoutines(routines);
    }

    /**
     * Snaps a time to a half-hour step, changing the given Calendar itself and returning it:
     * minutes 1 to 15 go to :00, 16 to 45 to :30, and 46 to 59 to :00 of the next hour, e.g. 10:46
     * becomes 11:00 and 23:50 becomes 00:00 of the next day; :00 and :30 stay as they are.
     */
    private static Calendar roundMinutesAndHours(Calendar calendar){

        int minutes = calendar.get(Calendar.MINUTE);

        if(minutes != 0 && minutes != 30) {

            if(minutes <= 15){
                calendar.set(Calendar.MINUTE, 0);
            } else if(minutes <= 45){
                calendar.set(Calendar.MINUTE, 30);
            } else {
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
        }

        return calendar;
    }

    /**
     * Replaces the entire stored list with the given one; an empty list stores "[]" and so clears
     * all routines.
     */
    public static void saveRoutines(ArrayList<Routine> routines){

        // Save
        Context context = SettingsManager.getContext();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String json = new Gson().toJson(routines);
        editor.putString(ROUTINES, json);
        editor.commit();
    }
}
