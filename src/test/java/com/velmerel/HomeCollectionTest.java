/*
 * Checks that the current home quote can be added to a collection. The first add goes through the
 * premium screen, which a restored purchase unlocks, and creates a collection named "Keep". The
 * test then moves to the next quote and adds it by tapping that collection. Each step drives the
 * app through AppStart and HomeStart and checks the stored collection in CollectionsManager.
 */
package com.velmerel;

import android.app.*;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** Adding from home: the current quote into a collection. */
@RunWith(RobolectricTestRunner.class)
public class HomeCollectionTest {

    /**
     * Opens the share menu, then taps its collection entry. Returns the collections screen that
     * tap started.
     */
    private static Activity collections(QuotesHomeActivity home) {
        HomeStart.tap(home, R.id.relativeShare);
        return AppStart.open(home, R.id.linearCollection);
    }

    @Test
    public void currentQuoteGoesIntoACollection() {
        QuotesHomeActivity home = HomeStart.home();
        // Cuts the "SHOW AD #" label off the slot's text by its length, leaving the bare quote
        // line.
        String line = HomeStart.toAdSlot(home).substring("SHOW AD #".length());
        Activity screen = collections(home);
        // The collections screen receives the quote to add through the "extra_quote" extra.
        assertEquals(line, screen.getIntent().getStringExtra("extra_quote"));

        // A free user unlocks collections: premium screen, restore (the store now knows a purchase).
        Activity premium = AppStart.open(screen, R.id.btnCUnlockCollection);
        // Installed before the restore tap so the store reports a purchase when asked.
        PaidBilling.install();
        AppStart.tap(premium, R.id.txtRestore);
        assertTrue(premium.isFinishing());
        // Hands the premium screen's result to the collections screen, which can then create a
        // collection.
        AppStart.back(screen, premium);
        screen.findViewById(R.id.btnCreateCollection).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editCollection)).setText("Keep");
        create.findViewById(R.id.btnSave).performClick();
        // Saving a new collection with the quote closes the collections screen.
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(line), CollectionsManager.getCollectionByName("Keep").getQuotes());

        // Later quotes go into the collection by tapping it.
        HomeStart.next(home);
        String next = AppStart.page(home).getQuote();
        screen = collections(home);
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        // The second quote is appended after the first, in the order they were added.
        assertEquals(Arrays.asList(line, next), CollectionsManager.getCollectionByName("Keep").getQuotes());
    }
}
