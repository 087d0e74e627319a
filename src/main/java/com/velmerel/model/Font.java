/*
 * Pairs a display name with a font asset name, sorts fonts alphabetically by display name, and
 * loads the matching .ttf file from the app's fonts assets, with a fallback when loading fails.
 */
package com.velmerel.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class Font implements Comparable<Font> {
	private String name;
	private String typeface;

	public Font(String name, String typeface) {
		this.name = name;
		this.typeface = typeface;
	}

	@Override
	public int compareTo(Font comparaFont) {
		return this.name.compareTo(comparaFont.getName());
	}

	/**
	 * Getters & Setters
	 */

	public String getName() {
		return name;
	}

	public Typeface getTypeface(Context context) {
		// Example: "Open Sans-Bold" becomes "open sans-bold", then "open sans_bold", then
		// "opensans_bold", which loads fonts/opensans_bold.ttf.
		String typefaceName = typeface.toLowerCase().replace("-", "_").replace(" ", "");
		try {
			return Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName.toLowerCase() + ".ttf");
		} catch (Exception e) {
			Log.v("FONT ERROR", typefaceName.toLowerCase());
			return Typeface.createFromAsset(context.getAssets(), "fonts/hankengrotesk_bold.ttf");
		}    }

	public String getTypefaceName() {
		return typeface;
	}
}
