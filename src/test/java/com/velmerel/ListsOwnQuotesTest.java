/*
 * Walks the own-quotes screens end to end. With nothing saved, tapping the own-quotes category
 * starts the empty screen. Quotes are then added, edited and deleted, and one is opened in home's
 * feed. Each quote goes through a dialog: fill types into editQuote and presses btnSave, and
 * ShadowDialog.getLatestDialog reaches the dialog shown last. The third quote is saved while
 * Calendar.getInstance returns a fixed day, so the date header in the list can be asserted
 * exactly.
 */
package com.velmerel;

import android.widget.TextView;
import com.velmerel.jokes.R;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.menu.*;
import com.velmerel.view.quotes.QuotesHomeActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.velmerel.AppStart.*;
import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsOwnQuotesTest {

    /** The empty screen; add with and without author, dated by the calendar year; edit the one tapped; delete; open one in the feed. */
    @Test
    public void keepsOwnQuotes() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        // row finds the list item with this text; with no own quotes saved yet, clicking it starts
        // the empty screen checked next.
        row(categories.get().findViewById(R.id.listCategories), "My own quotes").performClick();
        assertEquals(YourOwnEmptyActivity.class.getName(), shadowOf(categories.get()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<AddYourOwnActivity> own = over(categories, R.id.cardOwn);
        tap(own.get(), R.id.btnAddQuote);
        fill(R.id.editQuote, "Water the plants", R.id.btnSave);
        // Once a quote exists, the add dialog opened from txtAdd shows the author field, which the
        // next lines check and fill.
        tap(own.get(), R.id.txtAdd);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editAuthor).isShown());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editAuthor)).setText("Mary-Ann");
        fill(R.id.editQuote, "Call an old friend", R.id.btnSave);
        tap(own.get(), R.id.txtAdd);
        Calendar day = new GregorianCalendar(2026, Calendar.DECEMBER, 28);
        // CALLS_REAL_METHODS keeps every other Calendar static working; only getInstance is
        // pinned, and only inside the try block, so the mock is closed before the list is read.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            clock.when(() -> Calendar.getInstance()).thenReturn(day);
            fill(R.id.editQuote, "Stretch twice", R.id.btnSave);
        }
        List<String> texts = texts(own.get());
        // This header is the one built from the pinned day; quotes saved outside the mocked block
        // get the real clock's day, which is not asserted.
        assertTrue(texts.contains("Mon, 28 December 2026"));
        // Newest first. The quote saved with an author is listed with a full stop added, and its
        // author sits on a separate row with a leading dash.
        assertTrue(texts.indexOf("Stretch twice") < texts.indexOf("Call an old friend.") && texts.indexOf("Call an old friend.") < texts.indexOf("Water the plants"));
        assertTrue(texts.contains("-Mary-Ann"));

        // Option 3 opens the edit dialog filled with the listed text, full stop included; option 4
        // below deletes the row.
        option(own.get(), "Call an old friend.", 3);
        assertEquals("Call an old friend.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editQuote)).getText().toString());
        fill(R.id.editQuote, "Call an old friend today", R.id.btnSave);
        option(own.get(), "Stretch twice", 4);
        texts = texts(own.get());
        assertTrue(texts.containsAll(Arrays.asList("Water the plants", "Call an old friend today.", "-Mary-Ann")));
        // The edit replaces the old text instead of adding a second entry, and the deleted quote
        // is gone.
        assertFalse(texts.contains("Call an old friend.") || texts.contains("Stretch twice"));

        tap(own.get(), "Water the plants");
        home.newIntent(shadowOf(own.get()).getNextStartedActivity());
        returned(home, categories);
        assertEquals("My own quotes", title(home));
        // The feed's quote is compared through shown, the same form the list rows use.
        assertEquals("Water the plants", shown(page(home.get()).getQuote()));
    }
}
