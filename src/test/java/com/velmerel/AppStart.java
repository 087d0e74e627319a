package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.viewpager.widget.ViewPager;
import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric stands for Android. Creates the library providers that
 * the manifest declares (Robolectric creates none), opens the launcher activity from the
 * manifest's MAIN/LAUNCHER filter and follows each activity a screen starts until one stays, then
 * prints that screen and saves it as target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Android's part of a start: the manifest's providers, then the launcher activity. */
    public static Activity launch() {
        // Android's animation clock keeps the last time it gave across tests, while each test's
        // clock starts again: reading it now sets it to this test's time, so scrolls can settle.
        AnimationUtils.currentAnimationTimeMillis();
        return follow(open(launcher()));
    }

    /** Creates the manifest's providers; returns the intent of the launcher activity. */
    static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, context.getPackageName() + ".lifecycle-process");
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** A returning user's start: onboarding done and the swipe hint seen, so home's bar is shown. */
    static Activity home() {
        SettingsManager.setFirstTimeApp(false);
        SettingsManager.setFirstTime(false);
        return launch();
    }

    /** Starts the activity an intent names, as Android would. */
    public static Activity open(Intent intent) {
        return controller(intent).get();
    }

    /** Starts the activity an intent names, kept with its controller (which takes it through its lifecycle). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a view and lets the app answer. */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps a view; returns the screen it opened, or null when it opened none. */
    static Activity open(Activity screen, int id) {
        tap(screen, id);
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        shadowOf(screen).getNextStartedActivity();
        return open(next);
    }

    /** Closes a screen started for a result and hands its result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) {
            child.finish();
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Follows each activity a screen starts, until a screen starts none. */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = open(next);
        }
        return activity;
    }

    /** Runs what the main looper has due in the next seconds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Taps a locked entry and watch-ad until no ad fills and the house ad paging the app's sections
     * shows, closes it, and checks that its pager stands still for two ticks of its 2 s timer.
     */
    static void closedSectionsAdStaysPut(Runnable tapLocked) throws InterruptedException {
        Dialog ad = null;
        while (ad == null || ad.findViewById(R.id.pagerSections) == null) {
            if (ad != null) ad.cancel();
            tapLocked.run();
            ShadowDialog.getLatestDialog().findViewById(R.id.watchAd).performClick();
            idle();
            ad = ShadowDialog.getLatestDialog();
        }
        ViewPager pager = ad.findViewById(R.id.pagerSections);
        ad.findViewById(R.id.icClose).performClick();
        int page = pager.getCurrentItem();
        Thread.sleep(4500);
        idle();
        assertEquals(page, pager.getCurrentItem());
    }

    static ViewPager2 pager(Activity home) {
        return home.findViewById(R.id.viewpager);
    }

    /** The quote page on screen. */
    static QuoteFragment page(Activity home) {
        return (QuoteFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("f" + pager(home).getCurrentItem());
    }

    /** The lines of raw quote files, each once. */
    static List<String> lines(String... raws) {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> lines = new LinkedHashSet<>();
        for (String raw : raws) {
            int id = context.getResources().getIdentifier(raw, "raw", context.getPackageName());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
                reader.lines().forEach(lines::add);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return new ArrayList<>(lines);
    }
}
