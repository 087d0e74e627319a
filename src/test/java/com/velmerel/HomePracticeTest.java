package com.velmerel;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.*;
import com.velmerel.model.Collection;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Practice from home's practice button. */
@RunWith(RobolectricTestRunner.class)
public class HomePracticeTest {

    /** Home's practice dialog: its title, then the length button tapped; returns the practice. */
    private static Activity practice(String title, int button, int type, String category) {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        home.findViewById(R.id.ivPractice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.txtCategory)).getText().toString());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        Intent toPractice = shadowOf(home).getNextStartedActivity();
        assertEquals(type, toPractice.getIntExtra(QuotesHomeActivity.PRACTICE_TYPE, 0));
        assertEquals(category, toPractice.getStringExtra(QuotesHomeActivity.PRACTICE_CATEGORY));
        return AppStart.open(toPractice);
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
        Activity practice = practice("General", R.id.btnQuick, QuotesHomeActivity.PRACTICE_QUICK, "quotes");
        String first = shown(practice);
        assertFalse(first.isEmpty());
        practice.findViewById(R.id.linearNext).performClick();
        String second = shown(practice);
        assertNotEquals(first, second);
        pass(11); // a page lasts ten seconds
        assertNotEquals(second, shown(practice));
        assertFalse(practice.isFinishing());
        pass(45); // a quick practice is six pages
        assertTrue(practice.isFinishing());
    }

    @Test
    public void practiceOfTheCollectionOnHome() {
        // Left by an earlier session of a premium user: a collection, picked as the feed.
        PaidBilling.install();
        CollectionsManager.addCollection(new Collection("c1", "Keep",
                new ArrayList<>(Arrays.asList("Small steps still move you. @ Ana", "Rest is part of the work. @ Leo"))));
        CategoryManager.setCategorySelected("collection_Keep");
        Activity practice = practice("Keep", R.id.btnExpert, QuotesHomeActivity.PRACTICE_EXPERT, null);
        assertTrue(shown(practice).startsWith("Small steps") || shown(practice).startsWith("Rest is"));
    }

    @Test
    public void practiceOfAMixEmptiedSinceCloses() {
        // Left by an earlier session: an own mix of the favourites, which hold two quotes.
        FavoritesManager.addFavorite("Small steps still move you. @ Ana");
        FavoritesManager.addFavorite("Rest is part of the work. @ Leo");
        CategoryManager.addCategoryOwnMix(new com.velmerel.model.Category("favorites", "Favorites"));
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        // Both removed from the favourites list, then practice from home.
        Activity more = AppStart.open(home, R.id.cardProfile);
        RecyclerView rows = AppStart.open(more, R.id.relativeFavorites).findViewById(R.id.recyclerView);
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(0).findViewById(R.id.imgAction).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            AppStart.idle();
        }
        assertTrue(FavoritesManager.getFavorites().isEmpty());
        AppStart.back(home, more);
        home.findViewById(R.id.ivPractice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQuick).performClick();
        assertTrue(AppStart.open(shadowOf(home).getNextStartedActivity()).isFinishing());
    }
}
