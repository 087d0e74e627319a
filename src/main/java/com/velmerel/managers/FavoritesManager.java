/*
 * Keeps the ids of favorite items as a Gson JSON string array in the default SharedPreferences.
 * add and remove reload the whole array, change it and save it back with commit. The list may hold
 * the same id more than once, and getFavoritesCount and removeFavorite account for that.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.Quotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesManager {

    private static final String PREF_FAVORITES = "pref_favorites_com.velmerel.jokes";


    public static boolean isFavorite(String id){

        // Ad-slot ids carry the real id after the first '#': "SHOW AD #123" splits into "SHOW AD "
        // and "123", and "123" is looked up.
        if(id.contains("SHOW AD #")){
            String[] splitted = id.split("#");
            id = splitted[1];
        }

        ArrayList<String> favs = getFavorites();

        if(favs != null){
            return favs.contains(id);
        }else{
            return false;
        }
    }

    public static ArrayList<String> getFavorites(){
        SharedPreferences pref_FAV = PreferenceManager.getDefaultSharedPreferences(getContext());

        String jsonFavs = pref_FAV.getString(PREF_FAVORITES, null);
        if (jsonFavs != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonFavs, new TypeToken<List<String>>() {
            }.getType());

        }else{
            return new ArrayList<>();
        }
    }


    public static int getFavoritesCount(){
        SharedPreferences pref_FAV = PreferenceManager.getDefaultSharedPreferences(getContext());

        String jsonFavs = pref_FAV.getString(PREF_FAVORITES, null);
        if (jsonFavs != null) {
            Gson gson = new Gson();
            ArrayList<String> favs = gson.fromJson(jsonFavs, new TypeToken<List<String>>() {
            }.getType());

            // The count is taken after QuotesManager.removeDuplicates, because addFavorite can
            // store the same id more than once.
            return QuotesManager.removeDuplicates(favs).size();

        }else{
            return 0;
        }
    }


    public static void addFavorite(String favId){
        ArrayList<String> favs = getFavorites();
        if(favs == null) favs = new ArrayList<>();
        // Appends without checking for an existing entry, so repeated calls store the same id
        // again.
        favs.add(favId);

        SharedPreferences pref_FAV = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref_FAV.edit();


        if(favId!= null) {
            String jsonFavs = (new Gson()).toJson(favs);
            editor.putString(PREF_FAVORITES, jsonFavs);
        }
        editor.commit();

    }

    public static void removeFavorite(String favId){
        ArrayList<String> favs = getFavorites();

        // removeAll with a singleton drops every copy of the id, not just the first.
        favs.removeAll(Collections.singleton(favId));


        SharedPreferences pref_FAV = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref_FAV.edit();


        // For a null id the stored array is left untouched.
        if(favId!= null) {
            String jsonFavs = (new Gson()).toJson(favs);
            editor.putString(PREF_FAVORITES, jsonFavs);
        }
        editor.commit();


    }

    private static Context getContext(){
        return Quotes.getInstance();
    }
}
