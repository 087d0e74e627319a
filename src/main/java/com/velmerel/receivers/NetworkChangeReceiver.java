package com.velmerel.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by screens that offer a rewarded ad (connectivity and Wi-Fi state changes). A failed
 * ad load is not retried by those screens, so when the connection comes back the receiver asks
 * the screen, if it is an {@link AdReloader}, to load its rewarded ad again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * A screen that can load its rewarded ad again.
     */
    public interface AdReloader {
        void loadRewardedVideoAd();
    }

    private final Activity activity;
    /**
     * Starts from the state at registration, so the sticky broadcast delivered on registering does
     * not start a second load next to the screen's own.
     */
    private boolean connected;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
        this.connected = isConnected(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean nowConnected = isConnected(context);
        boolean restored = nowConnected && !connected;
        connected = nowConnected;
        if (restored && activity instanceof AdReloader && !activity.isFinishing()) {
            ((AdReloader) activity).loadRewardedVideoAd();
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
