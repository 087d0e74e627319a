package com.velmerel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.model.Section;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.favorites.FavoritesActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velmerel.AppStart.*;
import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsCategoriesTest {

    /** Home → Categories as a free user: sections and tiles; a paid tile, favourites, then a free pick through the ad gate → home. */
    @Test
    public void freeUserPicksCategories() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        assertTrue(texts(categories.get()).containsAll(Arrays.asList("Everyday laughs", "Feel good", "General", "Riddles", "Dad jokes")));

        tap(categories.get(), "Dad jokes");
        Intent premium = shadowOf(categories.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("dad_jokes", premium.getStringExtra("extra_category"));
        assertEquals("Categories - Click", premium.getStringExtra("extra_suborigin"));
        shadowOf(categories.get()).receiveResult(premium, Activity.RESULT_CANCELED, null);

        // Favourites is started without a result; back on Categories its buttons answer again.
        tap(categories.get(), R.id.relativeFavorites);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(categories.get()).getNextStartedActivity().getComponent().getClassName());
        categories.pause().stop();
        back(categories);
        tap(categories.get(), "Dad jokes");
        assertEquals(PremiumActivity.class.getName(), shadowOf(categories.get()).getNextStartedActivity().getComponent().getClassName());

        // No ad can load: a notice, then the fallback offer, whose close loads the category.
        tap(categories.get(), "Riddles");
        ShadowDialog.getLatestDialog().findViewById(R.id.watchAd).performClick();
        AppStart.idle();
        assertEquals(categories.get().getString(R.string.ad_not_loaded), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.icClose).performClick();
        returned(home, categories);
        assertEquals("Riddles", title(home));
        assertTrue(lines("riddles").contains(page(home.get()).getQuote().replace("SHOW AD #", "")));
    }

    /** Search: suggestions, categories by title, quotes offered premium; the default category picked from the results. */
    @Test
    public void searchesCategoriesAndQuotes() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        EditText search = categories.get().findViewById(R.id.editSearch);
        search.requestFocus();
        AppStart.idle();
        tap(categories.get(), "laugh");
        assertTrue(categories.get().<TextView>findViewById(R.id.txtQuotesSearch).getText().toString().contains("quotes with \"laugh\""));

        search.setText("gen");
        AppStart.idle();
        tap(categories.get(), R.id.linearSearchQuotes);
        assertEquals("Categories - Search Quote", shadowOf(categories.get()).getNextStartedActivity().getStringExtra("extra_suborigin"));
        tap(categories.get(), "General");
        returned(home, categories);
        assertEquals("General", title(home));
    }

    @Test
    public void aSectionOfFewCategoriesKeepsThemAll() {
        // Under four categories, on any day: all kept, in their order.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("love", "work_life", "puns"));
        Section section = CategoryManager.orderCategoriesByDay(new Section("Few", new ArrayList<>(ids)));
        assertEquals(ids, section.getCategoriesId());
    }

    /** No ad fills until the house ad paging the app's sections shows; once closed, it pages no more. */
    @Test
    public void closedSectionsAdStopsPaging() throws InterruptedException {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        AppStart.closedSectionsAdStaysPut(() -> tap(categories.get(), "Riddles"));
    }
}
