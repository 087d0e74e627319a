package com.velmerel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The contents of mood.json: the moods a user can pick from.
 */
public class MoodJson implements Serializable {

    @SerializedName("moods")
    private ArrayList<Mood> moods;

    /**
     * Getters & Setters
     */

    /**
     * An absent field gives an empty list, never null.
     */
    public ArrayList<Mood> getMoods() {
        if (moods == null) {
            moods = new ArrayList<>();
        }
        return moods;
    }
}
