package com.velmerel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.categories.CategoriesOwnMixActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        Intent categoriesIntent = shadowOf(home.get()).peekNextStartedActivity();

        categories.get().<EditText>findViewById(R.id.editSearch).setText("rain");
        tap(categories.get(), R.id.linearSearchQuotes);
        Intent search = shadowOf(categories.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("rain", search.getStringExtra("extra_word_search"));
        tap(categories.get(), R.id.imgClearSearch);

        tap(categories.get(), R.id.txtMakeYourMix);
        Intent mixIntent = shadowOf(categories.get()).peekNextStartedActivity();
        ActivityController<CategoriesOwnMixActivity> mix = over(categories);
        tap(mix.get(), "General");
        tap(mix.get(), "Puns");
        tap(mix.get(), "Dad jokes");
        tap(mix.get(), R.id.txtSave);
        assertEquals(Activity.RESULT_OK, shadowOf(mix.get()).getResultCode());

        back(categories);
        shadowOf(categories.get()).receiveResult(mixIntent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(categories.get()).getResultCode());
        shadowOf(home.get()).receiveResult(categoriesIntent, Activity.RESULT_OK, new Intent());
        back(home);

        assertEquals("Mix", home.get().<TextView>findViewById(R.id.txtCategories).getText().toString());
        List<String> both = new ArrayList<>(lines("puns"));
        both.addAll(lines("dad_jokes"));
        List<String> feed = feed(home.get());
        assertTrue(both.containsAll(feed));
        assertTrue(feed.stream().anyMatch(lines("puns")::contains) && feed.stream().anyMatch(lines("dad_jokes")::contains));
    }
}
