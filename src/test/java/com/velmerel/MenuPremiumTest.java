/*
 * Checks every way into the paywall and what its buttons do. By default a purchase ends in
 * premium_not_purchased and a restore in premium_no_restored; after PaidBilling.install a restore
 * succeeds. assertOffer reads the package buttons and the error text. buyAndRestore taps the
 * second package, waits with idle, then restores, and checks the toasts and that premium stayed
 * off. The tests cover the entry points, the onboarding trial text, a lapsed subscription, the
 * manage-subscription screen and a paid restore.
 */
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

    /**
     * Application context, used only to read the expected toast and label strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The paywall shows one button per product of the stand-in's offering, with its price. */
    private static void assertOffer(Activity paywall) {
        LinearLayout packages = paywall.findViewById(R.id.linearPackages);
        assertEquals(3, packages.getChildCount());
        // Only the first of the three buttons is checked by label: product id and price joined by
        // a middle dot.
        assertTrue(((Button) packages.getChildAt(0)).getText().toString().startsWith("premium_annual · $29.99"));
        // A hidden error text means the offering loaded without failure.
        assertEquals(View.GONE, paywall.findViewById(R.id.txtOffersError).getVisibility());
    }

    /** Tapping an offer ends in the stand-in's refusal, said in a toast; restore finds nothing. */
    private void buyAndRestore(Activity paywall) {
        ((LinearLayout) paywall.findViewById(R.id.linearPackages)).getChildAt(1).performClick();
        AppStart.idle();
        assertEquals(app.getString(R.string.premium_not_purchased), ShadowToast.getTextOfLatestToast());
        AppStart.tap(paywall, R.id.txtRestore);
        assertEquals(app.getString(R.string.premium_no_restored), ShadowToast.getTextOfLatestToast());
        // After the failed restore, the latest dialog is no longer showing, and the paywall itself
        // stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(paywall.isFinishing());
        assertFalse(SettingsManager.isPremium());
    }

    @Test
    public void everyPlaceOpensTheOffer() {
        Activity home = AppStart.home();
        Activity paywall = AppStart.open(home, R.id.cardPremium);
        assertOffer(paywall);
        buyAndRestore(paywall);
        AppStart.back(home, paywall);

        Activity categories = AppStart.open(home, R.id.cardCategory);
        // The assignment inside the call makes paywall name the new screen, so the back call below
        // closes that one.
        assertOffer(paywall = AppStart.open(categories, R.id.txtUnlockAll));
        AppStart.back(categories, paywall);
        AppStart.back(home, categories);
        Activity themes = AppStart.open(home, R.id.cardThemes);
        assertOffer(paywall = AppStart.open(themes, R.id.txtUnlockAll));
        AppStart.back(themes, paywall);
        AppStart.back(home, themes);

        Activity more = AppStart.open(home, R.id.cardProfile);
        assertOffer(paywall = AppStart.open(more, R.id.btnGoPremium));
        AppStart.back(more, paywall);
        Activity collections = AppStart.open(more, R.id.relativeCollections);
        // Neither Collections nor its paywall is backed out of before Reminders is opened from
        // More.
        assertOffer(paywall = AppStart.open(collections, R.id.btnCUnlockCollection));
        Activity reminders = AppStart.open(more, R.id.relativeReminders);
        assertOffer(paywall = AppStart.open(reminders, R.id.btnAdd));
        // Opening the paywall from six places, and one refused purchase, left the user without
        // premium.
        assertFalse(SettingsManager.isPremium());
    }

    @Test
    public void onboardingTrialShowsThePrice() {
        // launch returns the first onboarding screen; two Continue taps reach the trial screen.
        Activity reminders = AppStart.launch();
        Activity tags = AppStart.open(reminders, R.id.btnContinue);
        Activity trial = AppStart.open(tags, R.id.btnContinue);
        // The expected text fills the price_and_trial_days format with a three-day trial and the
        // same first-product price the paywall shows.
        assertEquals(app.getString(R.string.price_and_trial_days, 3, "$29.99"), ((TextView) trial.findViewById(R.id.txtTrial)).getText().toString());
    }

    @Test
    public void lapsedSubscriptionOpensTheOptionsOnce() {
        // A stored subscription flag with no paid purchase behind it makes home give way to the
        // options screen, with the expiry toast.
        SettingsManager.setHaveSubscription(true);
        Activity options = AppStart.home();
        assertTrue(options instanceof PremiumOptionsActivity);
        assertEquals(app.getString(R.string.subscription_expired), ShadowToast.getTextOfLatestToast());
        assertOffer(options);
        buyAndRestore(options);
        // The next home start lands on home itself, so the options screen is shown only once.
        assertTrue(AppStart.home() instanceof QuotesHomeActivity);
    }

    @Test
    public void manageSubscriptionShowsTheStateAndRestores() {
        Activity settings = AppStart.open(AppStart.open(AppStart.home(), R.id.cardProfile), R.id.relativeSettings);
        Activity manage = AppStart.open(settings, R.id.relativePremium);
        // With no purchase, the inactive label is shown.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.txtPremiumInactive).getVisibility());
        AppStart.tap(manage, R.id.txtRestore);
        assertEquals(app.getString(R.string.premium_no_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, manage.findViewById(R.id.txtPremiumActive).getVisibility());

        // After PaidBilling.install, the same restore button finds a purchase, and the active
        // label appears on the screen already open, without reopening it.
        PaidBilling.install();
        AppStart.tap(manage, R.id.txtRestore);
        assertEquals(app.getString(R.string.premium_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.txtPremiumActive).getVisibility());
    }

    @Test
    public void restoreOfAPaidStoreClosesThePaywallAndHidesTheCard() {
        Activity home = AppStart.home();
        Activity paywall = AppStart.open(home, R.id.cardPremium);
        PaidBilling.install();
        AppStart.tap(paywall, R.id.txtRestore);
        // A successful restore finishes the paywall with RESULT_OK; back hands that result to
        // home, which then hides its premium card.
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        AppStart.back(home, paywall);
        assertEquals(View.GONE, home.findViewById(R.id.cardPremium).getVisibility());
    }
}
