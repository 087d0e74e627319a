package com.velmerel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.favorites.FavoritesActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuoteFragment;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsCategoriesTest {

    /** Home → Categories: what a free user sees and where each tap leads; a free pick ends on home. */
    @Test
    public void freeUserPicksCategories() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        Intent categoriesIntent = shadowOf(home.get()).peekNextStartedActivity();
        assertTrue(texts(categories.get()).containsAll(Arrays.asList(
                "Everyday laughs", "Feel good", "General", "Riddles", "Dad jokes", "Motivation")));

        // A paid category opens the premium screen with that category.
        tap(categories.get(), "Dad jokes");
        Intent premium = shadowOf(categories.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("dad_jokes", premium.getStringExtra("extra_category"));
        assertEquals("Categories - Click", premium.getStringExtra("extra_suborigin"));
        categories.pause().stop();
        back(categories);
        shadowOf(categories.get()).receiveResult(premium, Activity.RESULT_CANCELED, null);

        // Favourites (started without a result); back on Categories its buttons answer again.
        tap(categories.get(), R.id.relativeFavorites);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(categories.get()).getNextStartedActivity().getComponent().getClassName());
        categories.pause().stop();
        back(categories);
        tap(categories.get(), "Dad jokes");
        assertEquals(PremiumActivity.class.getName(), shadowOf(categories.get()).getNextStartedActivity().getComponent().getClassName());

        // A free category: no ad can load, so after the notice the fallback offer shows; closing it
        // loads the category.
        tap(categories.get(), "Riddles");
        dialog().findViewById(R.id.watchAd).performClick();
        AppStart.idle();
        assertEquals(categories.get().getString(R.string.ad_not_loaded), ShadowToast.getTextOfLatestToast());
        dialog().findViewById(R.id.icClose).performClick();
        assertTrue(categories.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories.get()).getResultCode());
        shadowOf(home.get()).receiveResult(categoriesIntent, Activity.RESULT_OK, new Intent());
        back(home);
        assertEquals("Riddles", home.get().<TextView>findViewById(R.id.txtCategories).getText().toString());
        QuoteFragment page = (QuoteFragment) home.get().getSupportFragmentManager().findFragmentByTag("f0");
        assertTrue(lines("riddles").contains(page.getQuote().replace("SHOW AD #", "")));
    }

    /** Search: suggestions, categories by title, quotes behind premium; the default category from the results. */
    @Test
    public void searchesCategoriesAndQuotes() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        EditText search = categories.get().findViewById(R.id.editSearch);
        search.requestFocus();
        AppStart.idle();
        assertTrue(texts(categories.get()).containsAll(Arrays.asList("coffee", "laugh")));
        tap(categories.get(), "laugh");
        assertTrue(categories.get().<TextView>findViewById(R.id.txtQuotesSearch).getText().toString().contains("quotes with \"laugh\""));

        search.setText("gen");
        AppStart.idle();
        assertTrue(texts(categories.get()).contains("General"));
        tap(categories.get(), R.id.linearSearchQuotes);
        Intent premium = shadowOf(categories.get()).getNextStartedActivity();
        assertEquals("Categories - Search Quote", premium.getStringExtra("extra_suborigin"));
        shadowOf(categories.get()).receiveResult(premium, Activity.RESULT_CANCELED, null);
        tap(categories.get(), "General");
        assertEquals(Activity.RESULT_OK, shadowOf(categories.get()).getResultCode());
    }
}
