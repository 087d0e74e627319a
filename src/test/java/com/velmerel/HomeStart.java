package com.velmerel;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuoteFragment;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests' way home: onboarding counted as done (the first-run flag, as onboarding leaves it), then
 * the launcher, then the swipe hint closed with its button. Frames run only as the clock moves
 * (choreographer paused): home's hint dialogs loop their animations, and with Robolectric's
 * default each frame moves the clock on, so idling would never end.
 */
final class HomeStart {

    private HomeStart() {
    }

    static QuotesHomeActivity home() {
        ShadowChoreographer.setPaused(true);
        SettingsManager.setFirstTimeApp(false);
        QuotesHomeActivity home = (QuotesHomeActivity) AppStart.launch();
        closeHint();
        return home;
    }

    /** Closes a hint dialog (swipe to start, the heart) with its button, as a user does. */
    static void closeHint() {
        Dialog hint = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.btnStart, R.id.btnAccept}) {
            if (hint != null && hint.isShowing() && hint.findViewById(id) != null) {
                hint.findViewById(id).performClick();
            }
        }
    }

    /** The quote page on screen. */
    static QuoteFragment page(QuotesHomeActivity home) {
        int item = ((ViewPager2) home.findViewById(R.id.viewpager)).getCurrentItem();
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("f" + item);
        return (QuoteFragment) f;
    }

    /** Taps a view of the page on screen and lets the app answer. */
    static void tap(QuotesHomeActivity home, int id) {
        View view = page(home).getView().findViewById(id);
        view.performClick();
        AppStart.idle();
    }

    /** Taps the quote: the feed moves on to the next one (the menu bar fades in on the first move). */
    static void next(QuotesHomeActivity home) {
        tap(home, R.id.llQuoteView);
        AppStart.idle();
        AppStart.idle();
        closeHint();
    }

    /** Moves on to the first page that holds an ad slot's quote (no ad fills, so it shows the quote). */
    static String toAdSlot(QuotesHomeActivity home) {
        for (int i = 0; i < 15 && !page(home).getQuote().startsWith("SHOW AD #"); i++) {
            next(home);
        }
        return page(home).getQuote();
    }
}
