/*
 * Relays each click to MoreActivity by calling its _lambda$setListeners$12$MoreActivity method
 * with the clicked view, holding no other state.
 */
package com.velmerel.view.menu;

import android.view.View;

public final class MoreSetListenersClickListener implements View.OnClickListener {
    public final MoreActivity activity;

    public MoreSetListenersClickListener(MoreActivity moreActivity) {
        this.activity = moreActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity._lambda$setListeners$12$MoreActivity(view);
    }
}
