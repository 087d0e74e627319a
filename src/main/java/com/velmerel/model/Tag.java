/*
 * Holds a tag read by Gson from the id, name and category_ids JSON fields, plus a selection flag
 * that starts false, is flipped by changeSelected and is reset by setSelectedFalse.
 */
package com.velmerel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Tag implements Serializable {

	private boolean selected = false;
	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("category_ids")
	private ArrayList<String> categoriesId;

	public void changeSelected() {
		selected = !selected;
	}


	/**
	 * Getters & Setters
	 */

	public ArrayList<String> getCategoriesId() {
		return categoriesId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelectedFalse() {
		selected = false;
	}
}
