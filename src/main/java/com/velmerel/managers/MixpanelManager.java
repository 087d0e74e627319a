/*
 * Defines the event names and property keys sent to Mixpanel, plus static helpers that track one
 * event through the MixpanelAPI instance returned by Quotes.getMixpanelAPI(). A caller picks an
 * event name constant and supplies its properties in one of four forms: a single key/value pair,
 * parallel key and value lists, a quote context (quote, category, theme, collection) or a purchase
 * origin context. Each helper copies those properties into a new JSONObject and passes it to
 * track. The class holds only constants and keeps no state between calls. A JSONException while
 * building properties is printed, and the event is still sent with whatever properties were added
 * before the failure.
 */
package com.velmerel.managers;

import com.velmerel.Quotes;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the string values reach Mixpanel, so a constant can be renamed freely, but changing its
 * text sends a different event or property name from then on.
 */
public class MixpanelManager {
	//Mixpanel
	public static final String KEY_APP = "App";
	public static final String KEY_APP_MISSING = "App Missing";
	public static final String KEY_IDENTIFIER = "Identifier";
	public static final String KEY_GENDER = "Gender";
	/**
	 * Lower-case, unlike the other keys; the text is sent exactly as written.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_CATEGORY = "Category";
	public static final String KEY_ORIGIN_CATEGORY = "Origin Category";
	public static final String KEY_ORIGIN_THEME = "Origin Theme";
	public static final String KEY_QUOTE = "Quote";
	public static final String KEY_COLLECTION = "Collection";
	public static final String KEY_THEME = "Theme";
	public static final String KEY_ORIGIN = "Origin";
	public static final String KEY_SUBORIGIN = "Suborigin";
	public static final String KEY_TEXT = "Text";
	public static final String KEY_SOUND = "Sound";
	/**
	 * Same text as KEY_RESULTS, so both keys name one property, and putting both into the same
	 * JSONObject keeps only the later value.
	 */
	public static final String KEY_TAGS = "Results";
	public static final String KEY_RESULTS = "Results";
	public static final String SCREENSHOTTED = "Screenshotted";

	/**** MAIN OPERATIONS ****/


	public static final String ACTION_LAUNCHED_FROM_WIDGET = "Launch from widget";
	public static final String ACTION_LAUNCHED_FROM_QUOTE_MIXPANEL = "Launch from quote";
	public static final String ACTION_LAUNCHED_FROM_REMINDER = "Feature Reminder - Launch from Reminder";

	public static final String ACTION_SHARED_MIXPANEL = "Shared";
	public static final String ACTION_REPORT_MIXPANEL = "Report Touched";
	public static final String ACTION_REMOVE_WIDGET = "Remove widget";
	public static final String ACTION_ADD_WIDGET = "Add widget";
	public static final String ACTION_READ_QUOTE = "Read Quote";
	public static final String ACTION_QUOTE_ADDED = "Quote Added";

	public static final String ACTION_GENDER_VIEW = "Gender Identity View";
	public static final String ACTION_FAVORITES_VIEW = "Favorites View";
	public static final String ACTION_CATEGORIES_VIEW = "Categories View";
	public static final String ACTION_THEMES_VIEW = "Themes View";
	public static final String ACTION_REMINDERS_VIEW = "Edit Reminder View";
	public static final String ACTION_REMINDERS_INFORMATION_VIEW = "Reminders Information View";
	public static final String ACTION_PAST_VIEW = "History View";
	public static final String ACTION_SEARCH_VIEW = "Search View";
	public static final String SETTINGS_VIEW = "Settings View";
	public static final String ACTION_MORE_VIEW = "More View";
	public static final String ACTION_PRACTICE_VIEW = "Practice View";
	public static final String ACTION_ADD_YOUR_OWN_VIEW = "Add Your Own View";

	public static final String ACTION_SELECTED_THEME = "Selected Theme";
	public static final String ACTION_SELECTED_CATEGORY = "Selected Category";
	public static final String SET_AS_WALLPAPER = "Set as wallpaper";

	//PREMIUM
	public static final String ACTION_PREMIUM = "Purchased Premium";
	public static final String ACTION_PREMIUM_VIEW = "Premium View";
	public static final String ACTION_PREMIUM_PURCHASED_MONTH = "Purchased Premium Month";
	public static final String ACTION_PREMIUM_PURCHASED_YEAR = "Purchased Premium Year";
	public static final String ACTION_PREMIUM_PURCHASED_LIFETIME = "Purchased Premium Lifetime";
	public static final String ACTION_PREMIUM_PURCHASED_TRIAL = "Purchased Premium Trial";
	public static final String ACTION_PREMIUM_PURCHASED_TOUCHED_ONBOARDING = " Purchase Touched";

	public static final String PREMIUM_TOUCHED = "Premium Touched";
	public static final String RESTORE_TOUCHED = "Restore Touched";
	public static final String PREMIUM_OTHER_OPTIONS = "Premium - Others Touched";
	public static final String PURCHASE_PREMIUM_RESTORE = "Purchase Premiu Restore";
	public static final String PURCHASE_FAILED = "Purchase Failed";
	public static final String EDIT_THEME_TOUCHED = " Edit Theme Touched";
	public static final String ACTION_SHARE_TOUCHED = "Share Touched";


	//Quote

	public static final String THEME_BUTTON = "Theme Button";
	/**
	 * Same text as ACTION_SELECTED_THEME, so tracking either constant records the same event name.
	 */
	public static final String ACTION_SELECTED_THEME_MIXPANEL = "Selected Theme";
	public static final String ACTION_SHOW_AD = "Show Ad";
	public static final String ACTIONS_TOUCHED = "Actions Touched";
	public static final String CATEGORY_TOUCHED = "Category Touched";
	public static final String ACTION_FAVORITE_TOUCHED = "Favorite Touched";


	/**
	 * Same text as ACTION_SELECTED_MOOD_CATEGORY below, so both produce one event name.
	 */
	public static final String ACTION_SELECTED_MOOD_CATEGORY_MIXPANEL = "Selected Mood Category";

	//Mood
	public static final String ACTION_MOOD_CATEGORIES_NEGATIVE_VIEW = "Mood Categories Negative View";
	public static final String ACTION_MOOD_CATEGORIES_POSITIVE_VIEW = "Mood Categories Positive View";
	public static final String ACTION_MOOD_RECOMMENDED_VIEW = "Mood Recommended View";
	public static final String ACTION_MOOD_HISTORY_VIEW = "Mood History View";
	public static final String ACTION_MOOD_SITUATION_VIEW = "Mood Situation View";
	public static final String ACTION_SELECTED_MOOD_CATEGORY = "Selected Mood Category";


	//Settings
	public static final String SETTINGS_REVIEW = "Settings - Review";
	public static final String SETTINGS_MANAGE_SUBSCRIPTION = "Settings - Manage Premium";
	public static final String SETTINGS_RESTORE = "Settings - Restore";
	public static final String SETTINGS_SHARE_THIS_APP = "Settings - Share this app";
	public static final String SETTINGS_CONTENT_PREFERENCES = "Settings - Content Preferences";
	public static final String SETTINGS_LANGUAGE = "Settings - Language";
	public static final String SETTINGS_MUTED_WORDS = "Settings - Muted words";
	public static final String SETTINGS_FAQ = "Settings - FAQ";
	public static final String SETTINGS_EMAIL = "Settings - Email";
	public static final String SETTINGS_MONKEY_TAPS = "Settings - MonkeyTaps";
	public static final String SETTINGS_PRIVACY_POLICY = "Settings - Privacy Policy Touched";
	public static final String SETTINGS_TERMS_TOUCHED = "Settings - Terms Touched";

	//MoreActivity
	public static final String MORE_HISTORY = "More - History";
	public static final String MORE_SETTINGS = "More - Settings";
	public static final String MORE_FAVORITES = "More - Favorites";
	public static final String MORE_PRACTICE = "More - Practice";
	public static final String MORE_REMINDERS = "More - Reminders";
	public static final String MORE_COLLECTIONS = "More - Collections";
	public static final String MORE_MOOD = "More - Mood";
	public static final String MORE_GO_PREMIUM_HEADER = "More - Go Premium Header";
	public static final String MORE_ADD_YOUR_OWN = "More - Add Your Own";
	public static final String MORE_SEARCH = "More - Search";
	public static final String MORE_WIDGET = "More - Widgets";


	//Share
	public static final String SHARE_FACEBOOK_TOUCHED = "Share - Facebook Touched";
	public static final String SHARE_TWITTER_TOUCHED = "Share - Twitter Touched";
	public static final String SHARE_WHATSAPP_TOUCHED = "Share - Whatsapp Touched";
	public static final String SHARE_INSTAGRAM_TOUCHED = "Share - Instagram Touched";
	public static final String SHARE_MORE_TOUCHED = "Share - More Touched";
	public static final String SHARE_APP_MISSING = "Share - App Missing";

	//Follow
	public static final String FOLLOW_FACEBOOK = "Follow - Facebook";
	public static final String FOLLOW_INSTAGRAM = "Follow - Instagram";
	public static final String FOLLOW_TIKTOK = "Follow - TikTok";
	public static final String FOLLOW_PINTEREST = "Follow - Pinterest";
	public static final String FOLLOW_TWITTER = "Follow - Twitter";

	//Practice
	public static final String CATEGORY_FINISHED = "Finished Category";

	//Muted words
	public static final String MUTED_WORD_ADDED = "Muted word added";

	//Save image
	public static final String SAVE_IMAGE_TOUCHED = "Save Image - Touched";
	public static final String SAVE_IMAGE_ERROR = "Save image error";

	//Collections
	public static final String COLLECTION_VIEW = "Collections View";
	public static final String COLLECTION_CREATED = "Created Collection";
	public static final String COLLECTION_ADDED_QUOTE = "Added to Collection";
	public static final String COLLECTION_ADD_TO_COLLECTION_TOUCHED = "Add To Collection Touched";
	public static final String COLLECTION_EDIT_NAME = "Collection - Edit Name";

	//Monkey taps
	public static final String MONKEYTAPS_NEWSLETTER = "MonkeyTaps - Newsletter";
	public static final String MONKEYTAPS_OTHER_APPS = "MonkeyTaps - Other Apps";
	public static final String MONKEYTAPS_VIEW = "MonkeyTaps View";

	//Onboarding
	public static final String ONBOARDING_WELCOME = " Onboarding - Welcome";
	public static final String ONBOARDING_GENDER = "Onboarding - Gender";
	public static final String ONBOARDING_TAGS = "Onboarding - Tags";
	public static final String ONBOARDING_REMINDERS = "Onboarding - Reminders";
	public static final String ONBOARDING_PREMIUM = "Onboarding - Premium";

	//Practice
	public static final String START_PRACTICE = "Start Practice";
	public static final String FINISHED_PRACTICE = "Finished Practice";
	public static final String CLOSED_PRACTICE = "Closed Practice";

	//REMINDERS
	public static final String REMINDERS_PLAY_SOUND = "Play Reminder Sound";

	/**
	 * Ad events share no prefix; each is tracked under exactly this text.
	 */
	public static final String ACTION_SHOW_INTERSTITIAL_AD = "Interstitial Ad";
	public static final String ACTION_SHOW_NATIVE_AD = "Native Ad";
	public static final String ACTION_SHOW_REWARDED_AD = "Rewarded Ad";
	public static final String ACTION_SHOW_CUSTOM_APP_AD = "Show Custom App Ad";
	public static final String CUSTOM_APP_AD_TOUCHED = "Custom App Ad Touched";
	public static final String NATIVE_AD_TOUCHED = "Native Ad Touched";
	public static final String SECONDARY_APP_AD_VIEWED = "Secondary App Ad Viewed";

	//WIDGETS
	public static final String WIDGET_CHANGE_TIME = "Changed Widget Time";
	public static final String REMINDER_SCHEDULED_HUD = "Show reminders scheduled HUD";

	//Languages
	public static final String LANGUAGES_VIEW = "Languages View";

	//SEARCH
	public static final String SEARCH_SEARCHED = "Searched";
	public static final String SEARCH_SUGGESTION = "Search Suggestion Touched";
	public static final String TOUCHED_QUOTE = "Touched Quote";
	public static final String LAUNCHED_FROM_NOTIFICATION = "Launch from notification";
	public static final String GENDER_TOUCHED = "Gender Touched";
	public static final String FOLLOW_TAGS = "Follow Tags";

	//Themes


	public static final String THEME_SAVE_CUSTOM = "Saved Custom Theme";


	//A/B testing
	public static final String TEST_NEW_UI_CATEGORIES = "ABCategoriesNewUi";
	/**
	 * These test names are also used as the values of the two test super property keys below, so
	 * changing one text changes both.
	 */
	public static final String TEST_PROMPTS_CATEGORY_THEMES = "ABPromptsCategoryThemes";
	public static final String TEST_NEW_UI_THEMES = "ABThemesNewUi";

	//SUPER PROPERTIES
	public static final String SUPER_PROPERTY_PREFERRED_LANGUAGE = "Preferred language";
	public static final String SUPER_PROPERTY_PREMIUM = "Premium";
	/**
	 * The key text here is the A/B test name itself.
	 */
	public static final String SUPER_PROPERTY_TEST_ACTIVE_CATEGORIES = TEST_NEW_UI_CATEGORIES;
	public static final String SUPER_PROPERTY_TEST_ACTIVE_PROMPTS = TEST_PROMPTS_CATEGORY_THEMES;

	//CATEGORY FILTERS
	public static final String CATEGORY_MIX_TOUCHED = "Category mix touched";

	//FIRST APP
	public static final String FIRST_APP_OPEN = "First App Open";

	//START TEST
	public static final String START_TEST = "Start test";

	//OPENED APP
	public static final String OPENED_AFTER_1 = "Opened after 1 days";
	/**
	 * Day milestones run 1, 3, 7, 14, 30, 100, 200 and 365; nothing in this class decides which
	 * one to send.
	 */
	public static final String OPENED_AFTER_3 = "Opened after 3 days";
	public static final String OPENED_AFTER_7 = "Opened after 7 days";
	public static final String OPENED_AFTER_14 = "Opened after 14 days";
	public static final String OPENED_AFTER_30 = "Opened after 30 days";
	public static final String OPENED_AFTER_100 = "Opened after 100 days";
	public static final String OPENED_AFTER_200 = "Opened after 200 days";
	public static final String OPENED_AFTER_365 = "Opened after 365 days";

	//READ QUOTES
	public static final String ACTION_READ_1_QUOTE = "Read 1 quotes";
	/**
	 * Read-count milestones run 1, 2, 3, 5, 10, 15, 20, 25, 50, 100, 250, 500, 1000, 1500 and
	 * 2000.
	 */
	public static final String ACTION_READ_2_QUOTE = "Read 2 quotes";
	public static final String ACTION_READ_3_QUOTE = "Read 3 quotes";
	public static final String ACTION_READ_5_QUOTE = "Read 5 quotes";
	public static final String ACTION_READ_10_QUOTE = "Read 10 quotes";
	public static final String ACTION_READ_15_QUOTE = "Read 15 quotes";
	public static final String ACTION_READ_20_QUOTE = "Read 20 quotes";
	public static final String ACTION_READ_25_QUOTE = "Read 25 quotes";
	public static final String ACTION_READ_50_QUOTE = "Read 50 quotes";
	public static final String ACTION_READ_100_QUOTE = "Read 100 quotes";
	public static final String ACTION_READ_250_QUOTE = "Read 250 quotes";
	public static final String ACTION_READ_500_QUOTE = "Read 500 quotes";
	public static final String ACTION_READ_1000_QUOTE = "Read 1000 quotes";
	public static final String ACTION_READ_1500_QUOTE = "Read 1500 quotes";
	public static final String ACTION_READ_2000_QUOTE = "Read 2000 quotes";

	//THEMES
	public static final String THEMES_NO_AD_AVAILABLE = "Themes - No ad Available";
	public static final String THEME_REWARDED_ALERT_SHOW = "Themes - Rewarded Alert Show";

	public static final String CATEGORIES_NO_AD_AVAILABLE = "Categories - No Ad Available";
	public static final String CATEGORIES_ALERT_SHOW = "Categories - Alert Show";
	public static final String CATEGORIES_WATCHED_REWARDED = "Categories - Watched Rewarded Ad";


	/**
	 * Tracks the action with the single key/value pair placed in props.
	 */
	public static void registerAction(String action, String key, String value) {

		Map<String, String> properties = new HashMap<String, String>();
		if (key != null) {
			properties.put(key,value);
		}

		// The API instance is fetched on every call rather than kept in a field.
		MixpanelAPI mixpanelAPI = Quotes.getMixpanelAPI();
		JSONObject props = new JSONObject();
		try {
			props.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// track runs even when the put failed, so the event is still recorded, only without that
		// property.
		mixpanelAPI.track(action, props);
	}

	/**
	 * Pairs the two lists by position to build the event's properties. If values is shorter than
	 * the index looked up, or keys is null, the resulting runtime exception is not caught by the
	 * JSONException handler, so no event is tracked.
	 */
	public static void registerActionMixPanelParams(String action, ArrayList<String> keys, ArrayList<String> values) {


		MixpanelAPI mixpanelAPI = Quotes.getMixpanelAPI();
		JSONObject props = new JSONObject();
		try {
			for (String key: keys) {
				// The value index comes from indexOf, so a repeated key reuses its first position:
				// keys [A, B, A] with values [1, 2, 3] gives A=1 and B=2, and 3 is never sent.
				props.put(key, values.get(keys.indexOf(key)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mixpanelAPI.track(action, props);
	}

	/**
	 * Sends four properties under the literal names Quote, Category, Theme and Collection, which
	 * match KEY_QUOTE, KEY_CATEGORY, KEY_THEME and KEY_COLLECTION.
	 */
	public static void registerActionMixpanel(String action, String quote, String category, String theme, String collection) {

		MixpanelAPI mixpanelAPI = Quotes.getMixpanelAPI();
		JSONObject properties = new JSONObject();
		try {
			properties.put("Quote", quote);
			properties.put("Category",category);
			// While ThemeManager.getEditTheme() returns non-null, the theme argument is ignored
			// and Theme is sent as Custom; otherwise the passed theme is sent.
			if (ThemeManager.getEditTheme() == null)
				properties.put("Theme",theme);
			else
				properties.put("Theme","Custom");
			properties.put("Collection",collection);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mixpanelAPI.track(action, properties);
	}

	/**
	 * Sends origin, originTheme, originCategory and suborigin under the Origin, Origin Theme,
	 * Origin Category and Suborigin keys.
	 */
	public static void registerActionPurchase(String action, String origin, String originTheme, String originCategory,String suborigin) {

		MixpanelAPI mixpanelAPI = Quotes.getMixpanelAPI();
		JSONObject properties = new JSONObject();
		try {
			// The puts run in order, so a JSONException on one skips the remaining keys, but the
			// event is still tracked.
			properties.put(KEY_ORIGIN, origin);
			properties.put(KEY_ORIGIN_THEME,originTheme);
			properties.put(KEY_ORIGIN_CATEGORY,originCategory);
			properties.put(KEY_SUBORIGIN,suborigin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mixpanelAPI.track(action, properties);
	}




}
