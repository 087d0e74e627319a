package com.velmerel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mood read with Gson from mood.json. Picking it leads to a feed of its categories. Moods are
 * also kept in the mood history (MoodManager), matched by id.
 */
public class Mood implements Serializable {

    @SerializedName("id")
    private String moodId;
    @SerializedName("name")
    private String name;
    /**
     * True for a good mood, false for a bad one; absent means false.
     */
    @SerializedName("positive")
    private boolean positive;
    /**
     * Filled from the "category_ids" field. It stays null when that field is absent.
     */
    @SerializedName("category_ids")
    private ArrayList<String> categoriesId;

    /**
     * Getters & Setters
     */

    public ArrayList<String> getCategoriesId() {
        return categoriesId;
    }

    public String getMoodId() {
        return moodId;
    }

    public String getName() {
        return name;
    }

    public boolean isPositive() {
        return positive;
    }
}
