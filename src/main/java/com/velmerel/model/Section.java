package com.velmerel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of categories read with Gson from information.json. The JSON holds only the
 * category ids; the screens resolve them into Category objects with addCategoryToSection.
 */
public class Section implements Serializable {

    @SerializedName("name")
    private String name;
    /**
     * Filled from the "category_ids" field. It stays null when that field is absent.
     */
    @SerializedName("category_ids")
    private ArrayList<String> categoriesId;
    /**
     * The resolved categories. Transient, so it is neither read from nor written to JSON; Gson
     * leaves it null, hence the lazy creation below.
     */
    private transient ArrayList<Category> categories;

    public Section(String name, ArrayList<String> categoriesId) {
        this.name = name;
        this.categoriesId = categoriesId;
    }

    /**
     * A null category (an id with no matching category) is skipped.
     */
    public void addCategoryToSection(Category category) {
        if (category != null) {
            getCategories().add(category);
        }
    }

    /**
     * Getters & Setters
     */

    public ArrayList<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    public ArrayList<String> getCategoriesId() {
        if (categoriesId == null) {
            categoriesId = new ArrayList<>();
        }
        return categoriesId;
    }

    public String getName() {
        return name;
    }

    public void setCategoriesId(ArrayList<String> categoriesId) {
        this.categoriesId = categoriesId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
