/*
 * Builds, on each call, a new list of five NativeAdSection entries in fixed order: categories,
 * reminders, themes, collections and no ads. Each entry pairs a title and a description read from
 * the given context's string resources with an icon name passed as plain text rather than a
 * resource id.
 */
package com.velmerel.managers;

import android.content.Context;

import com.velmerel.jokes.R;
import com.velmerel.model.NativeAdSection;

import java.util.ArrayList;

public class NativeAdsManager {
	/**
	 * Strings are read through the given context, so its configuration decides which language the
	 * titles and descriptions use.
	 */
	public static ArrayList<NativeAdSection> getNativeAdsSection(Context context) {
		ArrayList<NativeAdSection> nativeAdSections = new ArrayList<NativeAdSection>();
		nativeAdSections.add(new NativeAdSection(context.getString(R.string.categories), context.getString(R.string.ad_section_categories), "ic_categories"));
		nativeAdSections.add(new NativeAdSection(context.getString(R.string.reminders), context.getString(R.string.ad_section_reminders), "ic_reminders"));
		nativeAdSections.add(new NativeAdSection(context.getString(R.string.themes), context.getString(R.string.ad_section_themes), "ic_themes"));
		nativeAdSections.add(new NativeAdSection(context.getString(R.string.collections), context.getString(R.string.ad_section_collections), "ic_add_collection"));
		nativeAdSections.add(new NativeAdSection(context.getString(R.string.no_ads), context.getString(R.string.ad_section_no_ads), "ic_remove_adds"));
		return nativeAdSections;
	}
}
