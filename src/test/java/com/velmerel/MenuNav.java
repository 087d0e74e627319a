package com.velmerel;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.velmerel.jokes.R;

import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuoteFragment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a user's taps through the menus, from the app's start. */
final class MenuNav {

    private MenuNav() {
    }

    /** A returning user's start: onboarding done and the swipe hint seen, so home's bar is shown. */
    static Activity home() {
        SettingsManager.setFirstTimeApp(false);
        SettingsManager.setFirstTime(false);
        return AppStart.launch();
    }

    /** Taps a view; returns the screen it opened, or null when it opened none. */
    static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppStart.idle();
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        shadowOf(screen).getNextStartedActivity();
        return AppStart.open(next);
    }

    /** Closes a screen started for a result and hands its result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) {
            child.finish();
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppStart.idle();
    }

    /** The quote on home's current page. */
    static String shownQuote(Activity home) {
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        return ((QuoteFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem())).getQuote();
    }
}
