package com.velmerel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category read with Gson from information.json. Its id is also the name of the raw resource
 * that holds its quotes. Two categories are equal when their ids are equal.
 */
public class Category implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    /**
     * Free categories open for users without premium after a rewarded ad; the others need premium.
     * Absent in the JSON means paid.
     */
    @SerializedName("free")
    private boolean free;
    /**
     * Local selection flag of the own-mix screen. It has no serialized name of its own.
     */
    private boolean ownMixSelected = false;

    public Category(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Category)) {
            return false;
        }
        Category other = (Category) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Getters & Setters
     */

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isOwnMixSelected() {
        return ownMixSelected;
    }

    public void setOwnMixSelected(boolean ownMixSelected) {
        this.ownMixSelected = ownMixSelected;
    }
}
