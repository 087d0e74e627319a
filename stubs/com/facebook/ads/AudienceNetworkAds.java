// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialising succeeds and does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
