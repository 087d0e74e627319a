/*
 * Exercises favourites from home. The heart toggles the current quote in FavoritesManager and
 * shows the like banner. The third favourite brings up the rate dialog, and the test checks how it
 * behaves without a store. The More → Favourites list then shares, adds to a collection, removes,
 * and opens a quote back on home. The list's action menu items are used as 0 for add to
 * collection, 1 for share and 2 for remove, and rows keep the stored order.
 */
package com.velmerel;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velmerel.jokes.R;
import com.velmerel.managers.*;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The heart on home, the third favourite (and its rate dialog), the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class HomeFavoriteTest {

    /**
     * Taps the action icon of the given visible row, then picks the item-th entry of the list
     * dialog it opens. It idles so the app can act on the pick.
     */
    private static void option(RecyclerView rows, int row, int item) {
        rows.getChildAt(row).findViewById(R.id.imgAction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppStart.idle();
    }

    /** Whether the heart on screen is the filled one (a favourite) rather than the line. */
    private static boolean heartFilled(QuotesHomeActivity home) {
        Bitmap drawn = ((BitmapDrawable) AppStart.page(home).getView().findViewById(R.id.ivFavorite).getBackground()).getBitmap();
        // Samples the centre pixel of the heart's bitmap. It is opaque only in the filled heart,
        // because the outline leaves its middle transparent.
        return Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) > 0;
    }

    @Test
    public void heartFavouritesAndTheList() {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        // Favourites are stored without the "SHOW AD #" label the page may carry.
        String first = AppStart.page(home).getQuote().replace("SHOW AD #", "");
        assertFalse(heartFilled(home));
        AppStart.page(home).getView().findViewById(R.id.ivFavorite).performClick();
        assertEquals(Arrays.asList(first), FavoritesManager.getFavorites());
        assertTrue(heartFilled(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLiked).getVisibility());
        assertNotNull(home.findViewById(R.id.imgFavoriteAnimation).getAnimation());
        // Tapping through home finds the same heart as the page view above, so this second tap
        // removes the favourite again.
        HomeStart.tap(home, R.id.ivFavorite);
        assertTrue(FavoritesManager.getFavorites().isEmpty());
        assertFalse(heartFilled(home));

        // The third favourite offers the rate dialog; the review finds no store and nothing breaks.
        for (int i = 0; i < 3; i++) {
            // Favourite, then move on, so each pass adds a different quote.
            HomeStart.tap(home, R.id.ivFavorite);
            HomeStart.next(home);
        }
        List<String> favourites = FavoritesManager.getFavorites();
        assertEquals(3, favourites.size());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you enjoying Quotes? Would you rate us?", shadowOf(rate).getMessage().toString());
        // Only checks that the positive button is not drawn in plain white.
        assertNotEquals(Color.WHITE, rate.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // With no store to review in, the dialog still closes and the rate is not recorded as
        // done.
        assertFalse(rate.isShowing() || SettingsManager.isRateDone());

        // More → Favourites lists the three: share, add to a collection, remove, open in the feed.
        Activity list = AppStart.open(AppStart.open(home, R.id.cardProfile), R.id.relativeFavorites);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getChildCount());
        String text = ((TextView) rows.getChildAt(0).findViewById(R.id.txtQuote)).getText().toString();
        String line = favourites.get(0);
        // Stored lines have the form "quote @ author", and the row shows only the quote part.
        assertTrue(line.startsWith(text + " @ "));
        option(rows, 0, 1);
        // Sharing goes through a chooser, which carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the quote, a newline, then the author taken from after " @ ".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + "\n" + line.split(" @ ")[1]));
        option(rows, 0, 0);
        assertEquals(line, shadowOf(list).getNextStartedActivity().getStringExtra("extra_quote"));
        // Removes the third row. Both the store and the visible list drop to two.
        option(rows, 2, 2);
        assertEquals(2, FavoritesManager.getFavorites().size());
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Robolectric does not deliver the started intent to the existing home activity, so
        // onNewIntent is called by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, shadowOf(list).getNextStartedActivity());
        AppStart.idle();
        assertEquals(line, AppStart.page(home).getQuote().replace("SHOW AD #", ""));
        // The category label switches to Favorites, the feed the quote was opened from.
        assertEquals(home.getString(R.string.favorites), ((TextView) home.findViewById(R.id.txtCategories)).getText());
    }
}
