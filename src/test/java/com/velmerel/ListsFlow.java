package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.InitializationProvider;

import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The lists tests' way through the app, as Android and a user would go: the launcher for a
 * returning user, a started screen opened on top of the one below (paused and stopped, resumed
 * when the top one closes), taps on the views that show a text.
 */
final class ListsFlow {

    private ListsFlow() {
    }

    /** Launcher → splash → home, for a user past onboarding who has seen the swipe hint. */
    static ActivityController<QuotesHomeActivity> start() {
        SettingsManager.setFirstTimeApp(false);
        SettingsManager.setFirstTime(false);
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, context.getPackageName() + ".lifecycle-process");
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        Activity splash = AppStart.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** Opens the screen an intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            AppStart.idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the screen below starts another: the one below goes to the background, the new one opens on top. */
    static <T extends Activity> ActivityController<T> over(ActivityController<?> below, int id) {
        below.get().findViewById(id).performClick();
        return over(below);
    }

    /** The screen below goes to the background and the one it started opens on top. */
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

    /** The top screen, started for a result, has closed: its result goes to the one below, which comes back. */
    static void returned(ActivityController<?> below, ActivityController<?> top) {
        shadowOf(below.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        back(below);
    }

    /** Taps the view showing this text (or the nearest tappable view around it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.idle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppStart.idle();
    }

    /** The row showing this text, for its action icon. */
    static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View find(View root, String text) {
        View view = search(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" among " + AppStart.visibleTexts(root));
        }
        return view;
    }

    private static View search(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = search(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The quotes home holds in its feed, one a page. */
    @SuppressWarnings("unchecked")
    static ArrayList<String> feed(QuotesHomeActivity home) {
        try {
            java.lang.reflect.Field field = QuotesHomeActivity.class.getDeclaredField("quotesList");
            field.setAccessible(true);
            return (ArrayList<String>) field.get(home);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines of a raw quote file. */
    static java.util.List<String> lines(String raw) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(raw, "raw", context.getPackageName());
        java.util.Scanner scanner = new java.util.Scanner(context.getResources().openRawResource(id), "UTF-8");
        java.util.List<String> lines = new ArrayList<>();
        while (scanner.hasNextLine()) {
            lines.add(scanner.nextLine());
        }
        return lines;
    }

    static ArrayList<String> texts(Activity activity) {
        return new ArrayList<>(AppStart.visibleTexts(activity.getWindow().getDecorView()));
    }

    /** The dialog on screen. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the options list on screen. */
    static void pick(int which) {
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(null, which, which);
        AppStart.idle();
    }

    /** Types into the dialog's field and taps its button. */
    static void fill(int field, String text, int button) {
        ((TextView) dialog().findViewById(field)).setText(text);
        dialog().findViewById(button).performClick();
        AppStart.idle();
    }
}
