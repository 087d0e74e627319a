/*
 * Shared constants: a folder path under the external storage root, the preferences file name,
 * share-target package names and labels, intent extra keys, request and result codes, and
 * word-type indices. A few fields are not final, so other code can reassign them at run time.
 */
package com.velmerel.utils;

import android.os.Environment;

public class Constants {

    /**
     * Computed once, when the class first loads, from the external storage root at that moment;
     * DIR_DATA is derived from it at the same time, so a later change to APP_HOME does not carry
     * into DIR_DATA.
     */
    public static String APP_HOME = Environment.getExternalStorageDirectory().getPath() + "/Motivation";
    public static String DIR_DATA = APP_HOME + "/data";
    public static final String PREF_FILE = "QuoteDaily_PREF";
    /**
     * Android package names of share-target apps, usable with Utils.isPackageInstalled or to
     * address an intent to one app.
     */
    public static final String SHARE_APP_WHATSAPP = "com.whatsapp";
    public static final String SHARE_APP_FACEBOOK = "com.facebook.katana";
    public static final String SHARE_APP_INSTAGRAM = "com.instagram.android";
    public static final String SHARE_APP_TWITTER = "com.twitter.android";
    public static String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_SPLASH = "from_splash";
    public static final String EXTRA_MOOD_CATEGORY = "mood_category";
    public static final String EXTRA_QUOTE_SELECTED = "quote_selected";
    public static final String EXTRA_CHANGE_MODE = "change_mode";
    public static String EXTRA_NOTIFICATION_MESSAGE = "notification_message";
    public static final String EXTRA_WIDGET_MESSAGE = "widget_message";

    public static final int RESPONSE_THEMES = 1;
    public static final int RESPONSE_CATEGORIES = 2;
    public static final int RESPONSE_PREMIUM_PURCHASED = 3;
    public static final int RESPONSE_MOREACTIVITY = 4;
    public static final int RESPONSE_LANGUAGE_CHANGED = 5;
    public static String EXTRA_NEW_MUTED = "new_muted_word";
    /**
     * Request code for picking an image, kept apart from the small response codes 1 to 5 above.
     */
    public static final int RESPONSE_PICK_IMAGE_REQUEST = 71;

    public static final String SHARE_TYPE_COPY = "Copy Text";
    public static final String SHARE_TYPE_OTHER = "Other";
    public static final String SHARE_TYPE_FACEBOOK = "Facebook";
    public static final String SHARE_TYPE_WHATSAPP = "WhatsApp";
    public static final String SHARE_TYPE_INSTAGRAM = "Instagram";
    public static final String SHARE_TYPE_TWITTER = "Twitter";
    public static final String SHARE_TYPE_SAVE_IMAGE = "Save Image";

    /**
     * Indices matched by the switch in Utils.getWordNameByType; any value outside 0 to 3 gets an
     * empty label there.
     */
    public static final int WORD_TYPE_VERB = 0;
    public static final int WORD_TYPE_NOUN = 1;
    public static final int WORD_TYPE_ADJ = 2;
    public static final int WORD_TYPE_ADV = 3;

}
