package com.velmerel;

import android.app.*;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.*;

import org.robolectric.shadows.*;

import static org.robolectric.Shadows.shadowOf;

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
        return (QuoteFragment) home.getSupportFragmentManager().findFragmentByTag("f" + item);
    }

    /** Taps a view of the page on screen and lets the app answer. */
    static void tap(QuotesHomeActivity home, int id) {
        page(home).getView().findViewById(id).performClick();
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

    /** Taps a view of a screen and opens the screen it starts. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppStart.open(shadowOf(from).getNextStartedActivity());
    }

    /** Hands a closed screen's result to the screen that started it, as Android does. */
    static void back(Activity closed, Activity to) {
        Intent request = closed.getIntent();
        shadowOf(to).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        AppStart.idle();
    }
}
