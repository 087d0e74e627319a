package com.velmerel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.premium.PremiumOptionsActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuPremiumTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The paywall shows one button per product of the stand-in's offering, with its price. */
    private static void assertOffer(Activity paywall) {
        LinearLayout packages = paywall.findViewById(R.id.linearPackages);
        assertEquals(3, packages.getChildCount());
        assertTrue(((Button) packages.getChildAt(0)).getText().toString().startsWith("premium_annual · $29.99"));
        assertEquals(View.GONE, paywall.findViewById(R.id.txtOffersError).getVisibility());
    }

    /** Tapping an offer ends in the stand-in's refusal, said in a toast; restore finds nothing. */
    private void buyAndRestore(Activity paywall) {
        ((LinearLayout) paywall.findViewById(R.id.linearPackages)).getChildAt(1).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.premium_not_purchased), ShadowToast.getTextOfLatestToast());
        paywall.findViewById(R.id.txtRestore).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.premium_no_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(paywall.isFinishing());
        assertFalse(SettingsManager.isPremium());
    }

    @Test
    public void everyPlaceOpensTheOffer() {
        Activity home = MenuNav.home();
        Activity paywall = MenuNav.tap(home, R.id.cardPremium);
        assertOffer(paywall);
        buyAndRestore(paywall);
        MenuNav.back(home, paywall);

        Activity categories = MenuNav.tap(home, R.id.cardCategory);
        assertOffer(paywall = MenuNav.tap(categories, R.id.txtUnlockAll));
        MenuNav.back(categories, paywall);
        MenuNav.back(home, categories);
        Activity themes = MenuNav.tap(home, R.id.cardThemes);
        assertOffer(paywall = MenuNav.tap(themes, R.id.txtUnlockAll));
        MenuNav.back(themes, paywall);
        MenuNav.back(home, themes);

        Activity more = MenuNav.tap(home, R.id.cardProfile);
        assertOffer(paywall = MenuNav.tap(more, R.id.btnGoPremium));
        MenuNav.back(more, paywall);
        Activity collections = MenuNav.tap(more, R.id.relativeCollections);
        assertOffer(paywall = MenuNav.tap(collections, R.id.btnCUnlockCollection));
        Activity reminders = MenuNav.tap(more, R.id.relativeReminders);
        assertOffer(paywall = MenuNav.tap(reminders, R.id.btnAdd));
        assertFalse(SettingsManager.isPremium());
    }

    @Test
    public void onboardingTrialShowsThePrice() {
        Activity reminders = AppStart.launch();
        Activity tags = MenuNav.tap(reminders, R.id.btnContinue);
        Activity trial = MenuNav.tap(tags, R.id.btnContinue);
        assertEquals(app.getString(R.string.price_and_trial_days, 3, "$29.99"), ((TextView) trial.findViewById(R.id.txtTrial)).getText().toString());
    }

    @Test
    public void lapsedSubscriptionOpensTheOptionsOnce() {
        SettingsManager.setHaveSubscription(true);
        Activity options = MenuNav.home();
        assertTrue(options instanceof PremiumOptionsActivity);
        assertEquals(app.getString(R.string.subscription_expired), ShadowToast.getTextOfLatestToast());
        assertOffer(options);
        buyAndRestore(options);
        assertTrue(MenuNav.home() instanceof QuotesHomeActivity);
    }

    @Test
    public void manageSubscriptionShowsTheStateAndRestores() {
        Activity settings = MenuNav.tap(MenuNav.tap(MenuNav.home(), R.id.cardProfile), R.id.relativeSettings);
        Activity manage = MenuNav.tap(settings, R.id.relativePremium);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.txtPremiumInactive).getVisibility());
        manage.findViewById(R.id.txtRestore).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.premium_no_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, manage.findViewById(R.id.txtPremiumActive).getVisibility());

        PaidBilling.install();
        manage.findViewById(R.id.txtRestore).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.premium_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.txtPremiumActive).getVisibility());
    }

    @Test
    public void restoreOfAPaidStoreClosesThePaywallAndHidesTheCard() {
        Activity home = MenuNav.home();
        Activity paywall = MenuNav.tap(home, R.id.cardPremium);
        PaidBilling.install();
        paywall.findViewById(R.id.txtRestore).performClick();
        AppStart.idle();
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        MenuNav.back(home, paywall);
        assertEquals(View.GONE, home.findViewById(R.id.cardPremium).getVisibility());
    }
}
