package com.velmerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velmerel.jokes.R;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 (and 22's rate dialog): the heart on home, the third favourite, the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class HomeFavoriteTest {

    @Test
    public void heartFavouritesAndTheList() {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        String first = HomeStart.page(home).getQuote().replace("SHOW AD #", "");
        HomeStart.page(home).getView().findViewById(R.id.ivFavorite).performClick();
        assertEquals(Arrays.asList(first), FavoritesManager.getFavorites());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearLiked).getVisibility());
        assertNotNull(home.findViewById(R.id.imgFavoriteAnimation).getAnimation());
        HomeStart.tap(home, R.id.ivFavorite);
        assertTrue(FavoritesManager.getFavorites().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The third favourite offers the rate dialog; the review finds no store and nothing breaks.
        for (int i = 0; i < 3; i++) {
            HomeStart.tap(home, R.id.ivFavorite);
            HomeStart.next(home);
        }
        List<String> favourites = FavoritesManager.getFavorites();
        assertEquals(3, favourites.size());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you enjoying Quotes? Would you rate us?", shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertFalse(rate.isShowing());
        assertFalse(SettingsManager.isRateDone());

        // More → Favourites: the three are listed.
        home.findViewById(R.id.cardProfile).performClick();
        Activity more = AppStart.open(shadowOf(home).getNextStartedActivity());
        more.findViewById(R.id.relativeFavorites).performClick();
        Activity list = AppStart.open(shadowOf(more).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getChildCount());
        String text = ((TextView) rows.getChildAt(0).findViewById(R.id.txtQuote)).getText().toString();
        String line = favourites.get(0);
        assertTrue(line.startsWith(text + " @ "));

        // Share: the quote and its author as text through the chooser.
        rows.getChildAt(0).findViewById(R.id.imgAction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + "\n" + line.split(" @ ")[1]));
        // Add to a collection: the collections screen gets the favourite.
        rows.getChildAt(0).findViewById(R.id.imgAction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(line, shadowOf(list).getNextStartedActivity().getStringExtra("extra_quote"));
        // Remove: two are left.
        rows.getChildAt(2).findViewById(R.id.imgAction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppStart.idle();
        assertEquals(2, FavoritesManager.getFavorites().size());
        assertEquals(2, rows.getChildCount());

        // Open one in the feed: home (brought back) shows it first.
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, open);
        AppStart.idle();
        assertEquals(line, HomeStart.page(home).getQuote().replace("SHOW AD #", ""));
        assertEquals(home.getString(R.string.favorites), ((TextView) home.findViewById(R.id.txtCategories)).getText());
    }
}
