/*
 * Holds a serializable collection made of an id, an editable name and a list of quote strings; the
 * quote getter never returns null, so callers can iterate without a check.
 */
package com.velmerel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Collection implements Serializable {
	private String id;
	private String name;
	private ArrayList<String> quotes;

	public Collection(String id, String name, ArrayList<String> quotes) {
		this.id = id;
		this.name = name;
		this.quotes = quotes;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public ArrayList<String> getQuotes() {
		// The empty list is built on each call and not stored, so adding to it does not change
		// this collection.
		if (this.quotes == null) {
			return new ArrayList<String>();
		}
		return quotes;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setQuotes(final ArrayList<String> quotes) {
		this.quotes = quotes;
	}
}
