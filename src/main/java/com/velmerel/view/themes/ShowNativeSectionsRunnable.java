/*
 * When run, passes the ViewPagerWrap fixed at construction to the ThemeActivity's
 * _lambda$showNativeSections$21$ThemeActivity, so that call can go wherever a Runnable is
 * accepted.
 */
package com.velmerel.view.themes;

import com.velmerel.utils.customviews.ViewPagerWrap;

public final class ShowNativeSectionsRunnable implements Runnable {
    public final ThemeActivity activity;
    public final ViewPagerWrap wrap;

    
    public ShowNativeSectionsRunnable(ThemeActivity activity, ViewPagerWrap viewPagerWrap){
        this.activity = activity;
        this.wrap = viewPagerWrap;
    }

    public final void run() {
        this.activity._lambda$showNativeSections$21$ThemeActivity(this.wrap);
    }
}
