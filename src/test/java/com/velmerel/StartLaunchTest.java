package com.velmerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.revenuecat.purchases.Purchases;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.premium.PremiumOptionsActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.splash.OnBoardingRemindersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher sends a first run to onboarding and every later start home. */
@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {

    /** Continue on the reminders step, tap the given topics, Continue, then close the trial offer. */
    static Activity tapThroughOnboarding(Activity reminders, int... topics) {
        Activity tags = AppStart.open(reminders, R.id.btnContinue);
        RecyclerView list = tags.findViewById(R.id.listTags);
        for (int topic : topics) {
            list.getChildAt(topic).performClick();
        }
        Activity trial = AppStart.open(tags, R.id.btnContinue);
        trial.findViewById(R.id.icClose).performClick();
        return AppStart.follow(trial);
    }

    /** Later starts go home and check the purchase again, so home sees a subscription that ended. */
    @Test
    public void firstRunOnboardsThenStartsGoHomeAndRecheckThePurchase() {
        Activity first = AppStart.launch();
        assertTrue(first instanceof OnBoardingRemindersActivity);
        assertTrue(tapThroughOnboarding(first) instanceof QuotesHomeActivity);

        PaidBilling.install();
        Activity second = AppStart.launch();
        assertTrue(second instanceof QuotesHomeActivity);
        assertTrue(second.getIntent().getBooleanExtra("from_splash", false));
        assertTrue(SettingsManager.isPremium());
        // A new start replaces the running app; Robolectric keeps the old screen, so it is closed.
        second.finish();

        Purchases.configure(RuntimeEnvironment.getApplication(), "key", null);
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = AppStart.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity third = AppStart.open(shadowOf(splash).getNextStartedActivity());
        assertFalse(SettingsManager.isPremium());
        Intent expired = shadowOf(third).getNextStartedActivity();
        assertEquals(PremiumOptionsActivity.class.getName(), expired.getComponent().getClassName());
        assertEquals("Premium expired", expired.getStringExtra("origin"));
    }
}
