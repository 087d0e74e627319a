package com.velmerel.view.splash;

import android.content.Intent;
import android.os.Bundle;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.BillingManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.utils.Constants;
import com.velmerel.view.quotes.QuotesHomeActivity;

/**
 * The launcher. It shows nothing itself: a first run (onboarding not finished yet) goes to the
 * reminders step of onboarding, any later run goes home. AlarmReceiver also starts it with
 * Constants.EXTRA_NOTIFICATION_MESSAGE, which is handed on to home.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SettingsManager.isFirstTimeApp()) {
            goOnBoarding();
        } else {
            goHome();
        }
    }

    /**
     * OnBoardingRemindersActivity edits routine 0, so the default routines must exist first. They
     * are made only when none are stored, as createDefaultRoutines replaces the whole list.
     */
    private void goOnBoarding() {
        if (RoutinesManager.getRoutines().isEmpty()) {
            RoutinesManager.createDefaultRoutines();
        }
        startActivity(new Intent(this, OnBoardingRemindersActivity.class));
        overridePendingTransition(R.anim.fade_in_large, R.anim.fade_out_large);
        finish();
    }

    /**
     * The purchase state is checked again on every later start (with no screen to tell), so a
     * subscription that has ended is seen by home, which then offers the premium options.
     */
    private void goHome() {
        new BillingManager().checkPurchasedProducts(null, false);

        Intent intent = new Intent(this, QuotesHomeActivity.class);
        intent.putExtra(Constants.EXTRA_FROM_SPLASH, true);
        String message = getIntent().getStringExtra(Constants.EXTRA_NOTIFICATION_MESSAGE);
        if (message != null) {
            intent.putExtra(Constants.EXTRA_NOTIFICATION_MESSAGE, message);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_large, R.anim.fade_out_large);
        finish();
    }
}
