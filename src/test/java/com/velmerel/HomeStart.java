package com.velmerel;

import android.app.*;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.*;

import org.robolectric.shadows.*;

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

    /** Taps a view of the page on screen and lets the app answer. */
    static void tap(QuotesHomeActivity home, int id) {
        AppStart.page(home).getView().findViewById(id).performClick();
        AppStart.idle();
    }

    /** Taps the quote: the feed moves on to the next one (the menu bar fades in on the first move). */
    static void next(QuotesHomeActivity home) {
        tap(home, R.id.llQuoteView);
        // Ends the smooth scroll at its page, as a settled swipe does.
        AppStart.pager(home).setCurrentItem(AppStart.pager(home).getCurrentItem(), false);
        AppStart.idle();
        AppStart.idle();
        closeHint();
    }

    /** Moves on to the first page that holds an ad slot's quote (no ad fills, so it shows the quote). */
    static String toAdSlot(QuotesHomeActivity home) {
        for (int i = 0; i < 15 && !AppStart.page(home).getQuote().startsWith("SHOW AD #"); i++) {
            next(home);
        }
        return AppStart.page(home).getQuote();
    }
}
