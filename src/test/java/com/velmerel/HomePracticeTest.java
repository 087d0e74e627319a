package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.model.Collection;
import com.velmerel.view.practice.PracticeActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: practice from home's practice button. */
@RunWith(RobolectricTestRunner.class)
public class HomePracticeTest {

    private static Dialog practiceDialog(QuotesHomeActivity home) {
        HomeStart.next(home);
        home.findViewById(R.id.ivPractice).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Lets time pass in frame-sized steps: the bar redraws on each tick, and with the choreographer
     * paused (see HomeStart) a redraw holds later messages until the next frame.
     */
    private static void pass(int seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String shown(Activity practice) {
        return ((TextView) practice.findViewById(R.id.txtQuote)).getText().toString();
    }

    @Test
    public void practiceOfTheCategoryPagesOnTapsAndTime() {
        QuotesHomeActivity home = HomeStart.home();
        Dialog dialog = practiceDialog(home);
        assertEquals("General", ((TextView) dialog.findViewById(R.id.txtCategory)).getText().toString());
        dialog.findViewById(R.id.btnQuick).performClick();
        assertFalse(dialog.isShowing());
        Intent toPractice = shadowOf(home).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), toPractice.getComponent().getClassName());
        assertEquals("quotes", toPractice.getStringExtra(QuotesHomeActivity.PRACTICE_CATEGORY));
        assertEquals(QuotesHomeActivity.PRACTICE_QUICK, toPractice.getIntExtra(QuotesHomeActivity.PRACTICE_TYPE, 0));

        Activity practice = AppStart.open(toPractice);
        String first = shown(practice);
        assertFalse(first.isEmpty());
        practice.findViewById(R.id.linearNext).performClick();
        String second = shown(practice);
        assertNotEquals(first, second);
        pass(11); // a page lasts ten seconds
        assertNotEquals(second, shown(practice));
        assertFalse(practice.isFinishing());
        // A quick practice is six pages of ten seconds.
        pass(45);
        assertTrue(practice.isFinishing());
    }

    @Test
    public void practiceOfTheCollectionOnHome() {
        // Left by an earlier session of a premium user: a collection, picked as the feed.
        PaidBilling.install();
        CollectionsManager.addCollection(new Collection("c1", "Keep",
                new ArrayList<>(Arrays.asList("Small steps still move you. @ Ana", "Rest is part of the work. @ Leo"))));
        CategoryManager.setCategorySelected("collection_Keep");
        QuotesHomeActivity home = HomeStart.home();
        Dialog dialog = practiceDialog(home);
        assertEquals("Keep", ((TextView) dialog.findViewById(R.id.txtCategory)).getText().toString());
        dialog.findViewById(R.id.btnExpert).performClick();
        Intent toPractice = shadowOf(home).getNextStartedActivity();
        assertEquals(QuotesHomeActivity.PRACTICE_EXPERT, toPractice.getIntExtra(QuotesHomeActivity.PRACTICE_TYPE, 0));
        Activity practice = AppStart.open(toPractice);
        assertTrue(shown(practice).startsWith("Small steps") || shown(practice).startsWith("Rest is"));
    }
}
