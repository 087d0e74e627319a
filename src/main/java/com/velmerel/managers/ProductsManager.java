/*
 * Stores and reads the price, micro price and trial length of premium products in the default
 * SharedPreferences. The product name picks the key by a case-insensitive match against the
 * lifetime, annual and monthly resource strings. The getters read what the setters wrote, and
 * every setter writes with commit(), so the value is on disk when it returns.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.velmerel.Quotes;
import com.velmerel.jokes.R;

import org.joda.time.Period;

public class ProductsManager {

    /**
     * The six price keys hold whatever string the caller stored. A key that was never set reads
     * back as "".
     */
    private static final String PREF_PRODUCT_LIFETIME = "pref_product_lifetimecom.hrd.jokes";
    private static final String PREF_PRODUCT_ANNUAL = "pref_product_annualcom.hrd.jokes";
    private static final String PREF_PRODUCT_MONTHLY = "pref_product_monthlycom.hrd.jokes";
    private static final String PREF_PRODUCT_MICRO_LIFETIME = "pref_product_micro_lifetimecom.hrd.jokes";
    private static final String PREF_PRODUCT_MICRO_ANNUAL = "pref_product_micro_annualcom.hrd.jokes";
    private static final String PREF_PRODUCT_MICRO_MONTHLY = "pref_product_micro_monthlycom.hrd.jokes";
    private static final String PREF_PRODUCT_TRIAL_TIME = "pref_product_trial_timecom.hrd.jokes";

    /**
     * Every method gets its preferences through this context, so Quotes.getInstance() must already
     * return a usable context before any call.
     */
    private static Context getContext(){
        return Quotes.getInstance();
    }

    public static String getProductMicroPrice(String product){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A name that matches neither the lifetime nor the annual string falls through to the
        // monthly key. Any unknown product therefore returns the monthly micro price.
        return prefs.getString(product.equalsIgnoreCase(getContext().getString(R.string.premium_lifetime))? PREF_PRODUCT_MICRO_LIFETIME: product.equalsIgnoreCase(getContext().getString(R.string.premium_annual))? PREF_PRODUCT_MICRO_ANNUAL: PREF_PRODUCT_MICRO_MONTHLY,"");
    }

    public static String getProductPrice(String product){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Uses the same fall-through as the micro price: any name that is not lifetime or annual
        // reads the monthly price.
        return prefs.getString(product.equalsIgnoreCase(getContext().getString(R.string.premium_lifetime))? PREF_PRODUCT_LIFETIME: product.equalsIgnoreCase(getContext().getString(R.string.premium_annual))? PREF_PRODUCT_ANNUAL: PREF_PRODUCT_MONTHLY,"");
    }

    public static int getProductTrialTime(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns the stored number of days, or 0 if no non-empty period was ever saved.
        return prefs.getInt(PREF_PRODUCT_TRIAL_TIME,0);
    }

    public static void setProductMicroPrice(String product, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Chooses the key the same way getProductMicroPrice does, so an unknown name overwrites
        // the monthly micro price.
        editor.putString(product.equalsIgnoreCase(getContext().getString(R.string.premium_lifetime))? PREF_PRODUCT_MICRO_LIFETIME: product.equalsIgnoreCase(getContext().getString(R.string.premium_annual))? PREF_PRODUCT_MICRO_ANNUAL: PREF_PRODUCT_MICRO_MONTHLY,value);
        editor.commit();
    }

    public static void setProductPrice(String product, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Unlike the getters, this writes the monthly key only on an explicit match with
        // premium_monthly. Any other name stores nothing, although commit still runs.
        if (product.equalsIgnoreCase(getContext().getString(R.string.premium_lifetime)))
            editor.putString(PREF_PRODUCT_LIFETIME,value);
        else if(product.equalsIgnoreCase(getContext().getString(R.string.premium_annual)))
            editor.putString(PREF_PRODUCT_ANNUAL,value);
        else if(product.equalsIgnoreCase(getContext().getString(R.string.premium_monthly)))
            editor.putString(PREF_PRODUCT_MONTHLY,value);
        editor.commit();
    }

    public static void setProductTrialTime(String trialTime){
        // A null or empty period leaves the stored trial time unchanged.
        if(trialTime!=null && !trialTime.isEmpty()){
            // Parses an ISO-8601 period such as "P1W". A malformed string throws
            // IllegalArgumentException before anything is written.
            Period p = Period.parse(trialTime);
            // Counts a month as 30 days and uses only weeks, days and months. For example, "P1W3D"
            // gives 7 + 3 = 10, and "P1M" gives 30.
            int trialTimeInt = p.getWeeks() * 7 + p.getDays() + 30 * p.getMonths();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_PRODUCT_TRIAL_TIME,trialTimeInt);
            editor.commit();
        }

    }
}
