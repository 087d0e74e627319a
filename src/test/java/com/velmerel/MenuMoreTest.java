/*
 * Opens each row of the More screen from home and checks which screen it starts, first for a free
 * user and then for a premium one. Rows started for a result are each backed out of before the
 * next row is opened, and More must stay open between them. Plain rows are only opened and their
 * class checked. The practice row goes further: it picks the first practice category and the quick
 * button in the dialog that follows, then follows the started intent to the practice screen.
 */
package com.velmerel;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.velmerel.jokes.R;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.favorites.FavoritesActivity;
import com.velmerel.view.menu.AddYourOwnActivity;
import com.velmerel.view.menu.SettingsActivity;
import com.velmerel.view.mood.MoodSituationActivity;
import com.velmerel.view.past.PastQuotesActivity;
import com.velmerel.view.practice.PracticeActivity;
import com.velmerel.view.practice.PracticeCategoriesActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.reminders.RoutinesActivity;
import com.velmerel.view.search.SearchActivity;
import com.velmerel.view.widget.WidgetConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuMoreTest {

    @Test
    public void everyRowOpensItsScreenAndComesBack() {
        Activity more = AppStart.open(AppStart.home(), R.id.cardProfile);
        // For a free user tbPremium is hidden; the premium test below checks btnGoPremium instead.
        assertEquals(View.GONE, more.findViewById(R.id.tbPremium).getVisibility());

        // Rows started for a result: a cancelled screen leaves More open and its rows active.
        int[] forResult = {R.id.relativeFavorites, R.id.btnGoPremium, R.id.relativePastQuotes, R.id.relativeSettings, R.id.relativeMood};
        // Matched to forResult by index: for a free user the history row leads to the paywall, not
        // to the history.
        Class<?>[] screens = {FavoritesActivity.class, PremiumActivity.class, PremiumActivity.class, SettingsActivity.class, MoodSituationActivity.class};
        for (int i = 0; i < forResult.length; i++) {
            Activity screen = AppStart.open(more, forResult[i]);
            assertEquals(screens[i], screen.getClass());
            AppStart.back(more, screen);
            assertFalse(more.isFinishing());
        }
        int[] plain = {R.id.relativeSearch, R.id.relativeOwn, R.id.relativeCollections, R.id.relativeWidget, R.id.relativeReminders};
        screens = new Class<?>[] {SearchActivity.class, AddYourOwnActivity.class, CollectionsActivity.class, WidgetConfigurationActivity.class, RoutinesActivity.class};
        for (int i = 0; i < plain.length; i++) {
            // These screens are not backed out of; only the class of each started screen is
            // checked.
            assertEquals(screens[i], AppStart.open(more, plain[i]).getClass());
        }

        Activity practice = AppStart.open(more, R.id.relativePractice);
        assertTrue(practice instanceof PracticeCategoriesActivity);
        ListView list = practice.findViewById(R.id.listPractice);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQuick).performClick();
        AppStart.idle();
        assertTrue(AppStart.follow(practice) instanceof PracticeActivity);
    }

    @Test
    public void historyOpensForPremiumUsers() {
        PaidBilling.install();
        Activity more = AppStart.open(AppStart.home(), R.id.cardProfile);
        // With PaidBilling installed, the go-premium button is hidden and the same history row
        // opens the history itself.
        assertEquals(View.GONE, more.findViewById(R.id.btnGoPremium).getVisibility());
        assertTrue(AppStart.open(more, R.id.relativePastQuotes) instanceof PastQuotesActivity);
    }
}
