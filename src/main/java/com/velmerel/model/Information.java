package com.velmerel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The contents of information.json: every category and the sections that group them.
 */
public class Information implements Serializable {

    @SerializedName("sections")
    private ArrayList<Section> sections;
    @SerializedName("categories")
    private ArrayList<Category> categories;

    /**
     * Getters & Setters
     */

    /**
     * An absent field gives an empty list, never null.
     */
    public ArrayList<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    public ArrayList<Section> getSections() {
        if (sections == null) {
            sections = new ArrayList<>();
        }
        return sections;
    }
}
