/*
 * Checks that a quote stored with a link shows only its text on home and opens its link from the
 * info button, for a premium user. The flow goes from home through the profile screen to search,
 * taps the first result, and hands the intent search started to the same home as a new intent.
 * Home's page then holds the whole line, with the link after " @@ ", while its card shows the text
 * alone.
 */
package com.velmerel;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velmerel.jokes.R;
import com.velmerel.view.quotes.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A quote with a link ("text @@ link") shows its text and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HomeQuoteLinkTest {

    @Test
    public void linkedQuoteOpensItsPage() {
        String url = "https://en.wikipedia.org/wiki/Laughter";
        PaidBilling.install(); // search is for premium users
        QuotesHomeActivity home = HomeStart.home();
        // The feed is moved once first, since the menu bar that leads to the profile card appears
        // only after the first move.
        HomeStart.next(home);
        Activity search = AppStart.open(AppStart.open(home, R.id.cardProfile), R.id.relativeSearch);
        ((EditText) search.findViewById(R.id.editSearch)).setText("vacation for the mind");
        AppStart.idle();
        RecyclerView results = search.findViewById(R.id.listQuotes);
        assertEquals("Laughter is a short vacation for the mind",
                ((TextView) results.getChildAt(0).findViewById(R.id.txtQuote)).getText().toString());
        results.getChildAt(0).performClick();
        // The intent search started is delivered to the running home through onNewIntent, so no
        // second home is built.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, shadowOf(search).getNextStartedActivity());
        AppStart.idle();

        // The page's quote keeps the " @@ " link suffix, while the card checked below shows only
        // the part before it.
        assertTrue(AppStart.page(home).getQuote().endsWith(" @@ " + url));
        TextView card = AppStart.page(home).getView().findViewById(R.id.txtQuote);
        assertEquals("Laughter is a short vacation for the mind", card.getText().toString());
        HomeStart.tap(home, R.id.ivInfoQuote);
        Activity info = AppStart.open(shadowOf(home).getNextStartedActivity());
        assertEquals(url, info.getIntent().getStringExtra(QuoteInfoActivity.QUOTE_LINK));
        assertEquals(url, shadowOf((WebView) info.findViewById(R.id.wbInfoQuote)).getLastLoadedUrl());
    }
}
