package com.velmerel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.MutedWordsManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Theme;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.velmerel.AppStart.lines;
import static com.velmerel.AppStart.page;
import static com.velmerel.AppStart.pager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, one quote a page, from the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class StartFeedTest {

    static int pages(Activity home) {
        return pager(home).getAdapter().getItemCount();
    }

    /** Taps the quote on screen, which moves the feed to the next one (the smooth scroll is ended at once). */
    static void tapQuote(Activity home) {
        page(home).getView().findViewById(R.id.llQuoteView).performClick();
        pager(home).setCurrentItem(pager(home).getCurrentItem(), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether one of the first 40 pages holds a line of one of the given raw files. */
    static boolean feedHolds(Activity home, String... raws) {
        List<String> wanted = lines(raws);
        for (int i = 0; i < 40; i++) {
            if (wanted.contains(page(home).getQuote().replace("SHOW AD #", ""))) {
                return true;
            }
            tapQuote(home);
        }
        return false;
    }

    private static void waitForRead(int count) throws InterruptedException {
        for (int i = 0; i < 200 && QuotesManager.getReadQuotes().size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void feedShowsQuotesOneAPageAndLeavesOutReadAndMuted() throws InterruptedException {
        Theme classic = null;
        for (Theme theme : AppDataManager.getThemes(RuntimeEnvironment.getApplication())) {
            if (theme.getName().equals("Classic")) {
                classic = theme;
            }
        }
        ThemeManager.saveThemeData(classic);
        MutedWordsManager.addMutedWord("coffee");
        List<String> quotes = lines("quotes");
        int muted = 0;
        for (String quote : quotes) {
            muted += quote.toLowerCase().matches(".*\\bcoffee\\b.*") ? 1 : 0;
        }

        Activity home = StartLaunchTest.tapThroughOnboarding(AppStart.launch());
        assertEquals(quotes.size() - muted, pages(home));
        assertEquals(Color.parseColor(classic.getBackgroundColor()), ((ColorDrawable) home.findViewById(R.id.bg).getBackground()).getColor());

        List<String> read = new ArrayList<>();
        boolean adSlot = false;
        for (int i = 0; i < 12; i++) {
            assertEquals(i, pager(home).getCurrentItem());
            String quote = page(home).getQuote();
            adSlot |= quote.startsWith("SHOW AD #");
            quote = quote.replace("SHOW AD #", "");
            assertTrue(quotes.contains(quote));
            assertFalse(quote.toLowerCase().contains("coffee"));
            TextView shown = page(home).getView().findViewById(R.id.txtQuote);
            // Breaks follow the text's punctuation; the author stands on a line of its own.
            assertEquals(quote.split(" @@ ")[0].replace(" @ ", "\n"), shown.getText().toString().replace(" \n", " "));
            assertEquals(Color.parseColor(classic.getTextColor()), shown.getCurrentTextColor());
            read.add(quote);
            waitForRead(i + 1);
            tapQuote(home);
        }
        assertTrue(adSlot);
        read.add(page(home).getQuote());
        waitForRead(read.size());

        Activity again = AppStart.launch();
        assertEquals(quotes.size() - muted - read.size(), pages(again));
        assertFalse(read.contains(page(again).getQuote().replace("SHOW AD #", "")));
    }

    /** An empty feed (a category whose every quote is muted) is shown once, not loaded again and again. */
    @Test
    public void emptyFeedIsNotLoadedAgain() {
        SettingsManager.setFirstTimeApp(false);
        CategoryManager.setCategorySelected("riddles");
        MutedWordsManager.addMutedWord("what");
        // Frames only when the clock moves: a feed loading itself again and again then waits for
        // the next frame each time instead of keeping an idle from ever ending.
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity home = Robolectric.buildActivity(QuotesHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Object feed = pager(home).getAdapter();
        assertEquals(0, pages(home));
        for (int frame = 0; frame < 10; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(feed, pager(home).getAdapter());
    }
}
