/*
 * Checks two things a premium user does from Categories: the quote search field hands the typed
 * word to the search screen in the extra_word_search extra, and a saved own mix becomes home's
 * feed. The mix screen is opened over Categories with over. After saving, the screens are unwound
 * top down with returned, first the mix into Categories and then Categories into home, after which
 * home's title and feed are read.
 */
package com.velmerel;

import android.widget.EditText;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.categories.*;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.search.SearchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.velmerel.AppStart.*;
import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsOwnMixTest {

    /** Premium (reached through the app's own check at start): quote search, then an own mix → home's mixed feed. */
    @Test
    public void premiumUserMixesCategories() {
        PaidBilling.install();
        ActivityController<QuotesHomeActivity> home = start();
        assertTrue(SettingsManager.isPremium());
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        categories.get().<EditText>findViewById(R.id.editSearch).setText("rain");
        tap(categories.get(), R.id.linearSearchQuotes);
        // The search screen itself is not run here; only the intent Categories started is
        // inspected.
        android.content.Intent search = shadowOf(categories.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("rain", search.getStringExtra("extra_word_search"));
        tap(categories.get(), R.id.imgClearSearch);

        ActivityController<CategoriesOwnMixActivity> mix = over(categories, R.id.txtMakeYourMix);
        // The assertions below expect no General lines in the feed, so this tap must leave General
        // out of the saved mix.
        tap(mix.get(), "General");
        tap(mix.get(), "Puns");
        tap(mix.get(), "Dad jokes");
        tap(mix.get(), R.id.txtSave);
        // Each returned call unwinds one screen into the one under it, so the order goes from the
        // top screen down.
        returned(categories, mix);
        returned(home, categories);
        assertEquals("Mix", title(home));
        assertTrue(lines("puns", "dad_jokes").containsAll(feed(home)));
        // Both categories must show up, so a feed drawn from only one of them fails even though it
        // passes the containsAll check above.
        assertTrue(feed(home).stream().anyMatch(lines("puns")::contains) && feed(home).stream().anyMatch(lines("dad_jokes")::contains));
    }
}
