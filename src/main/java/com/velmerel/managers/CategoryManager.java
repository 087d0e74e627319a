/*
 * Keeps category-related user state in the app's default SharedPreferences: the user's own mix,
 * reminder categories, recent categories, the selected category id and two "new" flags. List
 * values are stored as Gson JSON arrays under fixed keys. Each add method reads the whole list
 * through its matching getter, changes it in memory and writes the full array back, so the stored
 * JSON is the only state the methods share. The class also reorders a Section's category ids in
 * blocks of four, and getBlockLoad picks one of three block orders from the day of the month.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.Quotes;
import com.velmerel.jokes.R;
import com.velmerel.model.Category;
import com.velmerel.model.Section;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CategoryManager {

    /**
     * Each list or flag lives under exactly one of these keys, and changing a key string leaves
     * previously saved data unreachable.
     */
    private static final String PREF_CATEGORY_OWN_MIX = "PREF_CATEGORY_OWN_MIXcom.hrd.jokes";
    private static final String PREF_CATEGORY_SELECTED = "PREF_CATEGORY_SELECTED_com.velmerel.jokes";
    private static final String PREF_RECENT_CATEGORIES = "PREF_RECENT_CATEGORIEScom.hrd.jokes";
    private static final String PREF_CATEGORY_REMINDERS = "pref_category_reminderscom.hrd.jokes";
    private static final String PREF_NEW_CATEGORY = "PREF_NEW_CATEGORYcom.hrd.jokes";
    private static final String PREF_NEW_THEME = "PREF_NEW_THEMEcom.hrd.jokes";


    /**
     * Splits the ids into blocks of four (the fourth block takes everything from index 12 on; fewer
     * than four ids make one block) and reorders the blocks by day of month. Example with 14 ids
     * on day 2: blocks 8-11 and 12-13 come first, then 0-3, then 4-7.
     */
    public static Section orderCategoriesByDay(Section section){

        ArrayList<String> newCategoriesIds = new ArrayList<>();

        int totalCat = section.getCategoriesId().size();
        ArrayList<String> block1 = new ArrayList<>();
        ArrayList<String> block2 = new ArrayList<>();
        ArrayList<String> block3 = new ArrayList<>();
        ArrayList<String> block4 = new ArrayList<>();

        // Block boundaries are fixed at 4, 8 and 12, and any block past the id count stays empty.
        // With fewer than four ids everything lands in block1, so each of the three orders returns
        // the original sequence.
        if(totalCat >= 12){

            block1.addAll(section.getCategoriesId().subList(0,4));
            block2.addAll(section.getCategoriesId().subList(4,8));
            block3.addAll(section.getCategoriesId().subList(8,12));
            block4.addAll(section.getCategoriesId().subList(12,totalCat));

        }else if(totalCat >= 8){

            block1.addAll(section.getCategoriesId().subList(0,4));
            block2.addAll(section.getCategoriesId().subList(4,8));
            block3.addAll(section.getCategoriesId().subList(8,totalCat));

        }else if(totalCat >= 4){

            block1.addAll(section.getCategoriesId().subList(0,4));
            block2.addAll(section.getCategoriesId().subList(4,totalCat));

        }else{

            block1.addAll(section.getCategoriesId());

        }

        int blockLoad = getBlockLoad();

        // getBlockLoad returns only 1, 2 or 3, so exactly one case runs, and block4 is never
        // placed first in any of them.
        switch(blockLoad){

            //  ROTATES THE BLOCKS DEPENDING ON THE DAY OF THE MONTH
            //  ORIGINAL => | BLOCK1 | BLOCK2 | BLOCK3 | BLOCK4 |
            case 1:
                newCategoriesIds.addAll(block1);
                newCategoriesIds.addAll(block2);
                newCategoriesIds.addAll(block3);
                newCategoriesIds.addAll(block4);
                break;

            case 2:
                newCategoriesIds.addAll(block2);
                newCategoriesIds.addAll(block3);
                newCategoriesIds.addAll(block1);
                newCategoriesIds.addAll(block4);
                break;

            case 3:
                newCategoriesIds.addAll(block3);
                newCategoriesIds.addAll(block4);
                newCategoriesIds.addAll(block1);
                newCategoriesIds.addAll(block2);
                break;

        }

        // The passed Section is changed in place and the same instance is returned, so any caller
        // holding it sees the new order.
        section.setCategoriesId(newCategoriesIds);

        return  section;
    }

    /**
     * Maps the day of month to a repeating cycle of three: days 1, 4, 7 ... 31 give 2, days 2, 5
     * ... 29 give 3, and days 3, 6 ... 30 give 1. Because day 31 and day 1 both give 2, the same
     * order is kept for two days across that month change. Calendar.getInstance uses the device's
     * default time zone.
     */
    public static int getBlockLoad(){

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int blockLoad = ( day==1 || day==4 || day==7 || day==10 || day==13 || day==16 || day==19 || day==22 || day==25 || day==28 || day==31 )?2:(
        ( day==2 || day==5 || day==8 || day==11 || day==14 || day==17 || day==20 || day==23 || day==26 || day==29 )?3:1  );

        return blockLoad;
    }


    public static void addCategoryOwnMix(Category category){
        ArrayList<Category> catList = getCategoriesOwnMix();

        if(catList.isEmpty()) catList = new ArrayList<>();

        // The duplicate check relies on Category.equals. A category that is already present is not
        // added again, but the list is still written back.
        if (!(catList.contains(category))) {
            catList.add(category);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();


        if(catList!= null) {
            String jsonCat = (new Gson()).toJson(catList);
            editor.putString(PREF_CATEGORY_OWN_MIX, jsonCat);
        }
        // commit writes synchronously on the calling thread, unlike the apply used by the
        // single-value setters further down.
        editor.commit();
    }


    public static void addCategoryReminder(Category category){
        ArrayList<Category> catList = getCategoriesReminders();

        if(catList.isEmpty()) catList = new ArrayList<>();

        if (!(catList.contains(category))) {
            catList.add(category);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();


        if(catList!= null) {
            String jsonCat = (new Gson()).toJson(catList);
            editor.putString(PREF_CATEGORY_REMINDERS, jsonCat);
        }
        editor.commit();
    }

    public static void clearCategoriesOwnMix(){
        // Clearing stores an empty JSON array instead of removing the key, so getCategoriesOwnMix
        // then parses it to an empty list.
        ArrayList<Category> catList = new ArrayList<>();


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();


        String jsonCat = (new Gson()).toJson(catList);
        editor.putString(PREF_CATEGORY_OWN_MIX, jsonCat);

        editor.commit();
    }

    public static void clearCategoriesReminder(){
        ArrayList<Category> catList = new ArrayList<>();


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();


        String jsonCat = (new Gson()).toJson(catList);
        editor.putString(PREF_CATEGORY_REMINDERS, jsonCat);

        editor.commit();
    }
    /**
     * Sets the selected category
     * @param categorySelectedId - id of the selected category
     */
    public static void setCategorySelected(String categorySelectedId){
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putString(PREF_CATEGORY_SELECTED, categorySelectedId)
                .apply();
    }



    /**
     * Each call parses a fresh list from the stored JSON (Gson builds an ArrayList for a List type
     * token), so edits to the result are not saved unless written back. With no stored value it
     * returns an empty list, which is why the add methods can start from it.
     */
    public static ArrayList<Category> getCategoriesOwnMix(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String jsonCat = prefs.getString(PREF_CATEGORY_OWN_MIX, null);
        if (jsonCat != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonCat, new TypeToken<List<Category>>() {
            }.getType());

        }else{
            return new ArrayList<>();
        }
    }

    public static ArrayList<Category> getCategoriesReminders(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String jsonCat = prefs.getString(PREF_CATEGORY_REMINDERS, null);
        if (jsonCat != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonCat, new TypeToken<List<Category>>() {
            }.getType());

        }else{
            return new ArrayList<>();
        }
    }



    /**
     * @return - id of the selected category
     */
    public static String getCategorySelected(){
        // Until a category has been selected, the id from the default_category string resource is
        // returned.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_CATEGORY_SELECTED,getContext().getString(R.string.default_category));
    }


    /**
     * Gets the active context
     * @return - active context
     */
    private static Context getContext(){
        // Every preference read and write in this class goes through this context, so
        // Quotes.getInstance must return a usable Context before any method here is called.
        return Quotes.getInstance();
    }



    /**
     * Appends a category to the recent list unless one with the same id or the same title is
     * already there, and drops the oldest entry at index 0 once the list grows past max. Example
     * with max 3: [A, B, C] plus D becomes [A, B, C, D]; size 4 exceeds 3, so subList(1, 4) keeps
     * [B, C, D].
     */
    public static void addRecentCategory(Category category, int max){
        ArrayList<Category> recentCategories = getRecentCategories();

        if(recentCategories.isEmpty()) recentCategories = new ArrayList<>();

        boolean found = false;

        for(Category recentCategory : recentCategories){

            // A match on either id or title counts as already present, so two categories sharing a
            // title never both appear.
            if( recentCategory.getId().equals(category.getId()) || recentCategory.getTitle().equals(category.getTitle()) ) {
                found = true;
                break;
            }

        }

        if(!found) {
            recentCategories.add(category);

            if (recentCategories.size() > max) {

                // The sublist is copied into a new list before clear, because a subList view would
                // be emptied together with the list it is backed by.
                ArrayList<Category> newHistory = new ArrayList<>(recentCategories.subList(1, max + 1));

                recentCategories.clear();
                recentCategories.addAll(newHistory);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();


        if(recentCategories!= null) {
            String jsonCat = (new Gson()).toJson(recentCategories);
            editor.putString(PREF_RECENT_CATEGORIES, jsonCat);
        }
        // Unlike the own-mix and reminder writers, this saves with apply, which returns before the
        // write reaches disk.
        editor.apply();
    }


    public static ArrayList<Category> getRecentCategories(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String jsonCat = prefs.getString(PREF_RECENT_CATEGORIES, null);
        if (jsonCat != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonCat, new TypeToken<List<Category>>() {
            }.getType());

        }else{
            return new ArrayList<>();
        }
    }

    public static Boolean hasNewCategory(){
        // Defaults to true, so the flag reads as set until setNewCategory(false) has been called;
        // hasNewTheme works the same way.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(PREF_NEW_CATEGORY,true);
    }

    public static void setNewCategory(boolean hasNewCategory){
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean(PREF_NEW_CATEGORY,hasNewCategory)
                .apply();
    }



    public static Boolean hasNewTheme(){
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(PREF_NEW_THEME,true);
    }

    public static void setNewTheme(boolean hasNewTheme){
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean(PREF_NEW_THEME,hasNewTheme)
                .apply();
    }
}
