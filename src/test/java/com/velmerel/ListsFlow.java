package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.velmerel.jokes.R;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * The lists tests' way through the app, as Android and a user go: a started screen opens on top
 * while the one below is paused and stopped, and comes back when the top one closes; taps land on
 * the views that show a text.
 */
final class ListsFlow {

    private ListsFlow() {
    }

    /** Launcher → splash → home, for a user past onboarding who has seen the swipe hint. */
    static ActivityController<QuotesHomeActivity> start() {
        SettingsManager.setFirstTimeApp(false);
        SettingsManager.setFirstTime(false);
        SettingsManager.setTemporalPremium(false); // in memory only: a new process starts without it
        Activity splash = AppStart.open(AppStart.launcher());
        return AppStart.controller(shadowOf(splash).getNextStartedActivity());
    }

    /** A tap on the screen below starts another, which opens on top. */
    static <T extends Activity> ActivityController<T> over(ActivityController<?> below, int id) {
        below.get().findViewById(id).performClick();
        return over(below);
    }

    static <T extends Activity> ActivityController<T> over(ActivityController<?> below) {
        Intent next = shadowOf(below.get()).peekNextStartedActivity();
        below.pause().stop();
        return AppStart.controller(next);
    }

    /** The top screen has closed: the one below comes back. */
    static void back(ActivityController<?> below) {
        below.restart().resume();
        AppStart.idle();
    }

    /** The top screen, started for a result, has closed: its result goes to the one below. */
    static void returned(ActivityController<?> below, ActivityController<?> top) {
        shadowOf(below.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        back(below);
    }

    static void tap(Activity activity, String text) {
        row(activity.getWindow().getDecorView(), text).performClick();
        AppStart.idle();
    }

    /** Opens the options of the list row showing this text and picks one. */
    static void option(Activity activity, String text, int which) {
        row(activity.getWindow().getDecorView(), text).findViewById(R.id.imgAction).performClick();
        pick(which);
    }

    static void pick(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView()).performItemClick(null, which, which);
        AppStart.idle();
    }

    /** The tappable view (row, tile) around the view showing this text. */
    static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" among " + AppStart.visibleTexts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the field of the dialog on screen and taps its button. */
    static void fill(int field, String text, int button) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppStart.idle();
    }

    static String title(ActivityController<QuotesHomeActivity> home) {
        return home.get().<TextView>findViewById(R.id.txtCategories).getText().toString();
    }

    static void swipe(ActivityController<QuotesHomeActivity> home) {
        ViewPager2 pager = AppStart.pager(home.get());
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        AppStart.idle();
    }

    /** The quote lines of home's feed, one a page (ad marks left out). */
    @SuppressWarnings("unchecked")
    static List<String> feed(ActivityController<QuotesHomeActivity> home) {
        try {
            Field field = QuotesHomeActivity.class.getDeclaredField("quotesList");
            field.setAccessible(true);
            return ((List<String>) field.get(home.get())).stream().map(line -> line.replace("SHOW AD #", "")).collect(Collectors.toList());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text a list shows for a quote line. */
    static String shown(String line) {
        return QuotesManager.getQuote(1, line, true).getText();
    }
}
