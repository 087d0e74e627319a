package com.velmerel.model;

/**
 * Another app of the same publisher, listed on the "other apps" screen. The fields are read
 * directly by that screen.
 */
public class SecondaryApp {
    public String appName;
    public int appLogoName;
    public String appPackageName;

    public SecondaryApp(String appName, int appLogoName, String appPackageName) {
        this.appName = appName;
        this.appLogoName = appLogoName;
        this.appPackageName = appPackageName;
    }
}
