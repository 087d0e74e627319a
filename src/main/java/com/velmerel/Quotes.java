/*
 * Sets up process-wide services when the app starts and hands them to the rest of the code through
 * static fields: analytics, a lifecycle observer, the purchases SDK, Firebase with its database,
 * date-time support and two ad networks. onCreate stores the instance first and then runs each
 * setup in a fixed order. The static getters for the instance, database, ad and analytics client
 * return null until onCreate has run. getMixpanelAPI refreshes the analytics super properties and
 * identity from SettingsManager on each call before returning the shared client.
 */
package com.velmerel;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.utils.AppLifecycleObserver;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.revenuecat.purchases.Purchases;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public class Quotes extends Application {

    private static Quotes sInstance;
    /**
     * Starts as true and is public and mutable; nothing in this class writes it.
     */
    public static boolean isInBackground = true;
    private static boolean homeVisible;
    public static MixpanelAPI mixpanelAPI;
    private static FirebaseDatabase fbDatabase;
    private static InterstitialAd facebookInterstitialAd;

    public static InterstitialAd getFacebookInterstitialAd() {
        return facebookInterstitialAd;
    }

    public static FirebaseDatabase getFbDatabase() {
        return fbDatabase;
    }

    public static boolean isHomeVisible() {
        return homeVisible;
    }

    public static void setHomeVisible(boolean visible) {
        homeVisible = visible;
    }

    public static Quotes getInstance() {
        return sInstance;
    }

    /**
     * Turns the flag on, then posts a reset to the main looper after 60000 ms (one minute). Each
     * call schedules its own reset, so a second call made 30 s after the first is still cleared by
     * the first reset 30 s later.
     */
    public static void startTemporalPremium() {
        SettingsManager.setTemporalPremium(true);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> SettingsManager.setTemporalPremium(false), 60000);
    }

    /**
     * Needs onCreate to have assigned mixpanelAPI first. Super properties are rebuilt from the
     * current settings on every call, so a change of language or premium state shows up in the
     * next event sent through the returned client.
     */
    public static MixpanelAPI getMixpanelAPI() {
        try {
            JSONObject props = new JSONObject();
            props.put("Preferred language", SettingsManager.getLanguage());
            if (SettingsManager.isPremium()) {
                props.put("Premium", "Yes");
            } else {
                props.put("Premium", "No");
            }
            props.put("ABCategoriesNewUi", SettingsManager.getTestActiveCategories());
            props.put("ABPromptsCategoryThemes", SettingsManager.getTestPrompts());
            // Only reached when every put succeeded; on a JSONException nothing is registered, but
            // the identify calls below still run.
            mixpanelAPI.registerSuperProperties(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanelAPI.identify(SettingsManager.getMixpanelDistinctId());
        mixpanelAPI.getPeople().identify(SettingsManager.getMixpanelDistinctId());

        return mixpanelAPI;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup step so that getInstance, and BillingManager.getContext which
        // uses it, return this context for the rest of the process.
        sInstance = this;

        // A return to the app within 10000 ms continues the same Flurry session instead of
        // starting a new one.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(this, getResources().getString(R.string.flurry_key));

        mixpanelAPI = MixpanelAPI.getInstance(this, getResources().getString(R.string.mixpanel_key));

        //Verify app background state
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        Purchases.setDebugLogsEnabled(true);
        // A null app user id lets RevenueCat create an anonymous id. This must run before
        // BillingManager calls Purchases.getSharedInstance.
        Purchases.configure(this, getString(R.string.revenuecat_key), null);

        // FirebaseApp is initialised explicitly before FirebaseDatabase.getInstance, which needs a
        // default app to exist.
        FirebaseApp.initializeApp(this);
        fbDatabase = FirebaseDatabase.getInstance();

        JodaTimeAndroid.init(this);

        initFacebookAds();
        initMobileAds();
    }

    private void initFacebookAds() {
        // From API 28, processes other than the main one cannot share the WebView data directory,
        // so a secondary process gets its own suffix before the ad SDK can create a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        AudienceNetworkAds.initialize(this);
        // The interstitial is only constructed here, not loaded; callers obtain it through
        // getFacebookInterstitialAd.
        facebookInterstitialAd = new InterstitialAd(this, getString(R.string.banner_facebook_ad_unit_id));
    }

    private void initMobileAds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        MobileAds.initialize(getApplicationContext());
    }
}
