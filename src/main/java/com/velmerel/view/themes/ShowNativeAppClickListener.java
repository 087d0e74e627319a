/*
 * Forwards each click, with the clicked view, to the given ThemeActivity's
 * _lambda$showNativeApp$24$ThemeActivity method.
 */
package com.velmerel.view.themes;

import android.view.View;

public final class ShowNativeAppClickListener implements View.OnClickListener {
    public final ThemeActivity activity;


    public ShowNativeAppClickListener(ThemeActivity activity){
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity._lambda$showNativeApp$24$ThemeActivity(view);
    }
}
