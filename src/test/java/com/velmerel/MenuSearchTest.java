/*
 * Types a word into a search field and checks the results screen, once from More and once from the
 * premium quote search in Categories. assertResults waits with idle and requires more than one
 * result. It checks the count message built from quotes_search_multiple and that the first row
 * holds the word, then returns the list. The first test also taps a result and hands the started
 * intent to home, expecting home's page to show the quote carried in quote_selected.
 */
package com.velmerel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velmerel.jokes.R;
import com.velmerel.view.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuSearchTest {

    /** The search screen lists the quotes holding the word, and says how many. */
    private static RecyclerView assertResults(Activity search, String word) {
        AppStart.idle();
        RecyclerView list = search.findViewById(R.id.listQuotes);
        int count = list.getAdapter().getItemCount();
        // More than one result is required because the plural message is the one compared next.
        assertTrue(count > 1);
        assertEquals(search.getString(R.string.quotes_search_multiple, count, word), ((TextView) search.findViewById(R.id.txtResults)).getText().toString());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.txtQuote)).getText().toString();
        // Lower-cased before the check so a word at the start of a sentence still matches; the
        // quote itself is the failure message.
        assertTrue(first, first.toLowerCase().contains(word));
        return list;
    }

    @Test
    public void searchFromMoreOpensAResultInTheFeed() {
        Activity home = AppStart.home();
        Activity search = AppStart.open(AppStart.open(home, R.id.cardProfile), R.id.relativeSearch);
        ((EditText) search.findViewById(R.id.editSearch)).setText("coffee");
        RecyclerView list = assertResults(search, "coffee");

        list.getChildAt(0).findViewById(R.id.relativeBackground).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        String quote = open.getStringExtra("quote_selected");
        // The intent is delivered to the running home instance instead of starting another one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, open);
        AppStart.idle();
        assertEquals(quote, AppStart.page(home).getQuote());
    }

    @Test
    public void quoteSearchFromCategoriesForPremiumUsers() {
        PaidBilling.install();
        Activity categories = AppStart.open(AppStart.home(), R.id.cardCategory);
        ((EditText) categories.findViewById(R.id.editSearch)).setText("coffee");
        Activity search = AppStart.open(categories, R.id.linearSearchQuotes);
        // For a premium user the quote-search row opens the search screen directly, with the word
        // typed beforehand.
        assertTrue(search instanceof SearchActivity);
        assertResults(search, "coffee");
    }
}
