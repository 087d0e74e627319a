/*
 * Runs a premium user's history path under Robolectric: after PaidBilling.install, home shows one
 * quote, is swiped to a second, and then Categories and its history row are opened on top with
 * over, which returns each new screen's controller. The history rows are read with texts and
 * matched through shown. One row gets a menu option that adds it to favourites. Tapping the other
 * row starts an intent, which is handed back to the running home with newIntent before Categories
 * is unwound with returned.
 */
package com.velmerel;

import com.velmerel.jokes.R;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.past.PastQuotesActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.velmerel.AppStart.*;
import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsHistoryTest {

    /** Premium: the quotes seen, newest first; one added to favourites, another opened in the feed. */
    @Test
    public void premiumUserOpensHistory() {
        PaidBilling.install();
        ActivityController<QuotesHomeActivity> home = start();
        String first = page(home.get()).getQuote();
        swipe(home);
        String second = page(home.get()).getQuote();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        ActivityController<PastQuotesActivity> history = over(categories, R.id.relativePastQuotes);
        List<String> texts = texts(history.get());
        // indexOf gives -1 for a missing row, so the first check makes sure the second quote is
        // listed before its place is compared with the first; the quote seen later must come
        // earlier.
        assertTrue(texts.indexOf(shown(second)) >= 0 && texts.indexOf(shown(second)) < texts.indexOf(shown(first)));
        option(history.get(), shown(second), 1);
        assertTrue(FavoritesManager.getFavorites().contains(second));

        tap(history.get(), shown(first));
        // The intent the history screen started goes to the existing home instance instead of
        // creating a new one.
        home.newIntent(shadowOf(history.get()).getNextStartedActivity());
        returned(home, categories);
        assertEquals("History", title(home));
        assertEquals(first, page(home.get()).getQuote());
        // Sets are compared, so the feed's order and any repeats don't matter, only that it holds
        // exactly these two quotes.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(feed(home)));
    }
}
