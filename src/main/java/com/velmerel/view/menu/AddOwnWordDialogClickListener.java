/*
 * Relays a click to AddYourOwnActivity. The four layouts handed to the constructor are stored and
 * passed, together with the clicked view, to the activity's
 * _lambda$showAddOwnWordDialog$8$AddYourOwnActivity method, which does all the work. The same
 * layout instances are reused on every click, so they must stay the ones that method expects.
 */
package com.velmerel.view.menu;

import android.view.View;
import android.widget.LinearLayout;

public final class AddOwnWordDialogClickListener implements View.OnClickListener {
    public final AddYourOwnActivity activity;
    public final LinearLayout layout1;
    public final LinearLayout layout2;
    public final LinearLayout layout3;
    public final LinearLayout layout4;

    public AddOwnWordDialogClickListener(AddYourOwnActivity addYourOwnActivity, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4) {
        this.activity = addYourOwnActivity;
        this.layout1 = linearLayout;
        this.layout2 = linearLayout2;
        this.layout3 = linearLayout3;
        this.layout4 = linearLayout4;
    }

    @Override
    public final void onClick(View view) {
        this.activity._lambda$showAddOwnWordDialog$8$AddYourOwnActivity(this.layout1, this.layout2, this.layout3, this.layout4, view);
    }
}
