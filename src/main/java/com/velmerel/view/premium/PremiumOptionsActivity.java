package com.velmerel.view.premium;

import android.os.Bundle;
import android.widget.Toast;

import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;

/**
 * Every plan of the current offering, e.g. after a subscription has ended (home) or from the
 * onboarding trial. Extras, both optional: "origin" and "toast_message", a message shown once on
 * opening. A purchase or a restore closes it with RESULT_OK.
 */
public class PremiumOptionsActivity extends BasePremiumActivity {

    private static final String EXTRA_ORIGIN = "origin";
    private static final String EXTRA_TOAST_MESSAGE = "toast_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_options);

        origin = getIntent().getStringExtra(EXTRA_ORIGIN);
        MixpanelManager.registerActionPurchase("Premium View", origin, null, null, null);

        String toastMessage = getIntent().getStringExtra(EXTRA_TOAST_MESSAGE);
        if (toastMessage != null && !toastMessage.isEmpty()) {
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        }

        setUpPaywall();
    }
}
