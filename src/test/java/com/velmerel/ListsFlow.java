package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.velmerel.jokes.R;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuoteFragment;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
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
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, context.getPackageName() + ".lifecycle-process");
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        Activity splash = AppStart.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return open(shadowOf(splash).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            AppStart.idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the screen below starts another, which opens on top. */
    static <T extends Activity> ActivityController<T> over(ActivityController<?> below, int id) {
        below.get().findViewById(id).performClick();
        return over(below);
    }

    static <T extends Activity> ActivityController<T> over(ActivityController<?> below) {
        Intent next = shadowOf(below.get()).peekNextStartedActivity();
        below.pause().stop();
        return open(next);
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

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppStart.idle();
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

    static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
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

    /** The quote line of the page on screen. */
    static String page(ActivityController<QuotesHomeActivity> home) {
        int item = home.get().<ViewPager2>findViewById(R.id.viewpager).getCurrentItem();
        return ((QuoteFragment) home.get().getSupportFragmentManager().findFragmentByTag("f" + item)).getQuote();
    }

    static void swipe(ActivityController<QuotesHomeActivity> home) {
        ViewPager2 pager = home.get().findViewById(R.id.viewpager);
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

    /** The lines of a raw quote file. */
    static List<String> lines(String raw) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(raw, "raw", context.getPackageName());
        return new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
    }
}
