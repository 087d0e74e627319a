/*
 * Stores the user's collections as a single Gson JSON array in the default SharedPreferences and
 * offers lookup by id or name, plus append, remove and update. Each of these loads the full list,
 * changes it in memory and writes the whole array back with commit. isCollectionUsed looks for a
 * collection id among CategoryManager's own-mix categories and among the categories of every
 * routine from RoutinesManager, so collection ids and category ids are compared as one id space.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.Quotes;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.model.Routine;

import java.util.ArrayList;
import java.util.List;

public class CollectionsManager {

    private static final String PREF_COLLECTIONS = "pref_collections_com.velmerel.jokes";

    /**
     * Each call parses a fresh copy from the stored JSON, and an empty list is returned when
     * nothing is stored yet.
     */
    public static ArrayList<Collection> getCollections(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String jsonCollections = prefs.getString(PREF_COLLECTIONS, null);
        if (jsonCollections != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonCollections, new TypeToken<List<Collection>>() {
            }.getType());

        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first collection whose id equals collectionId, or null when none matches or
     * nothing is stored. collectionId must not be null, since equals is called on it.
     */
    public static Collection getCollectionById(String collectionId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String jsonCollections = prefs.getString(PREF_COLLECTIONS, null);
        if (jsonCollections != null) {
            Gson gson = new Gson();
            ArrayList<Collection> collections = gson.fromJson(jsonCollections, new TypeToken<List<Collection>>() {
            }.getType());

            for(Collection collection : collections){
                if(collectionId.equals(collection.getId())) return collection;
            }
            return null;
        }else{
            return null;
        }
    }


    /**
     * Works like getCollectionById but matches by name, so when names repeat only the first stored
     * entry is found.
     */
    public static Collection getCollectionByName(String collectionName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        String jsonCollections = prefs.getString(PREF_COLLECTIONS, null);
        if (jsonCollections != null) {
            Gson gson = new Gson();
            ArrayList<Collection> collections = gson.fromJson(jsonCollections, new TypeToken<List<Collection>>() {
            }.getType());

            for(Collection collection : collections){
                if(collectionName.equals(collection.getName())) return collection;
            }
            return null;
        }else{
            return null;
        }
    }

    public static void addCollection(Collection collectionToAdd){
        ArrayList<Collection> collections = getCollections();
        if(collections == null) collections = new ArrayList<>();
        // There is no duplicate check, so adding a collection whose id is already stored leaves
        // two entries with that id.
        collections.add(collectionToAdd);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        // For a null collection nothing is written, so the stored list stays as it was.
        if(collectionToAdd!= null) {
            String jsonCollections = (new Gson()).toJson(collections);
            editor.putString(PREF_COLLECTIONS, jsonCollections);
        }
        editor.commit();

    }

    public static void removeCollection(Collection collectionToRemove){
        ArrayList<Collection> collections = getCollections();

        ArrayList<Collection> collectionsFinal = new ArrayList<>();

        for(Collection collection : collections){
            // Every entry with a matching id is dropped, so duplicates left by addCollection are
            // removed together.
            if(!collection.getId().equals(collectionToRemove.getId())) collectionsFinal.add(collection);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        String jsonCollections = (new Gson()).toJson(collectionsFinal);
        editor.putString(PREF_COLLECTIONS, jsonCollections);
        editor.commit();
    }

    public static void updateCollection(Collection collectionToUpdate){
        ArrayList<Collection> collections = getCollections();
        for(Collection collection : collections){
            // Only quotes and name are copied onto the first stored match, and other fields keep
            // their stored values. If no id matches, the list is rewritten unchanged.
            if(collection.getId().equals(collectionToUpdate.getId())){
                collection.setQuotes(collectionToUpdate.getQuotes());
                collection.setName(collectionToUpdate.getName());
                break;
            }
        }

        String jsonCollections = (new Gson()).toJson(collections);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PREF_COLLECTIONS, jsonCollections);
        editor.commit();
    }



    public static boolean isCollectionUsed(String collectionId){
        boolean used = false;


        // Own-mix categories are checked first and the method returns on the first match, so
        // routines are loaded only when needed.
        ArrayList<Category> categories = CategoryManager.getCategoriesOwnMix();
        for(Category category : categories){
            if(category.getId().equals(collectionId)){
                used = true;
                break;
            }
        }

        if(used) return used;

        ArrayList<Routine> routines = RoutinesManager.getRoutines();

        // The label lets a match in the inner loop leave both loops at once instead of scanning
        // the remaining routines.
        breakExternal:
        for(Routine routine : routines){
            for(Category category : routine.getCategoriesRoutine()){
                if(category.getId().equals(collectionId)){
                    used = true;
                    break breakExternal;
                }
            }
        }

        return used;
    }


    private static Context getContext(){
        return Quotes.getInstance();
    }

}
