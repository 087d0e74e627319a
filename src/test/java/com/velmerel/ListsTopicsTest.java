package com.velmerel;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.menu.GenderIdentityActivity;
import com.velmerel.view.menu.MoreActivity;
import com.velmerel.view.menu.SettingsActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.tags.TagsPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListsTopicsTest {

    /** Settings → gender, then topics: each choice is stored and the next home load mixes by it. */
    @Test
    public void genderAndTopicsChangeTheMix() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<MoreActivity> more = over(home, R.id.cardProfile);
        ActivityController<SettingsActivity> settings = over(more, R.id.relativeSettings);
        ActivityController<GenderIdentityActivity> gender = over(settings, R.id.relativeGender);
        tap(gender.get(), R.id.relativeMale);
        assertEquals("male", SettingsManager.getGender());
        assertTrue(gender.get().findViewById(R.id.imgCheckMale).isShown());
        returned(home, more);
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        tap(categories.get(), "General");
        returned(home, categories);
        assertEquals("General", title(home));
        assertFalse(feed(home).isEmpty());
        assertTrue(lines("quotes").containsAll(feed(home)));

        more = over(home, R.id.cardProfile);
        settings = over(more, R.id.relativeSettings);
        ActivityController<TagsPreferenceActivity> topics = over(settings, R.id.relativeTags);
        tap(topics.get(), "Pets and animals");
        assertEquals("pets", SettingsManager.getSelectedTags().get(0).getId());
        returned(home, more);
        assertTrue(feed(home).stream().anyMatch(lines("animals")::contains));
    }
}
