/*
 * Runs two settings journeys under Robolectric, each starting from a fresh home and opening More,
 * then Settings, then one screen with over. The first edits the muted-word list through dialogs
 * filled with fill and row options. It then hands the mute screen's close intent to home with
 * newIntent and checks that the reloaded feed drops lines holding a muted word. The second stores
 * a gender and then a topic through their screens, reads them back from SettingsManager, and
 * checks the feed after each return to home.
 */
package com.velmerel;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.menu.*;
import com.velmerel.view.mute.MuteWordActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.tags.TagsPreferenceActivity;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.velmerel.AppStart.*;
import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What Settings changes in the feed: muted words, gender and topics. */
@RunWith(RobolectricTestRunner.class)
public class ListsSettingsTest {

    /** Settings → muted words: the length check, add, edit, remove; back on home the feed leaves muted quotes out. */
    @Test
    public void mutesWords() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<MoreActivity> more = over(home, R.id.cardProfile);
        ActivityController<SettingsActivity> settings = over(more, R.id.relativeSettings);
        ActivityController<MuteWordActivity> mute = over(settings, R.id.relativeMute);
        tap(mute.get(), R.id.btnAddWord);
        // Two letters is under the minimum, so the save is refused with a toast and nothing is
        // added.
        fill(R.id.editWord, "ok", R.id.btnSave);
        assertEquals("A word needs between 3 and 20 letters", ShadowToast.getTextOfLatestToast());
        fill(R.id.editWord, "laundry", R.id.btnSave);
        tap(mute.get(), R.id.txtMute);
        // Six characters pass the length check; the space and symbols don't block it, as the list
        // check at the end shows.
        fill(R.id.editWord, "meh :(", R.id.btnSave);
        tap(mute.get(), R.id.txtMute);
        fill(R.id.editWord, "mountain", R.id.btnSave);
        // Option 0 opens the edit dialog for laundry, so the next fill renames it to shirt; option
        // 1 removes mountain.
        option(mute.get(), "laundry", 0);
        fill(R.id.editWord, "shirt", R.id.btnSave);
        option(mute.get(), "mountain", 1);
        // Only the last two rows are compared, so anything listed above the words doesn't matter;
        // shirt keeps laundry's place ahead of meh :(.
        assertEquals(java.util.Arrays.asList("shirt", "meh :("), texts(mute.get()).subList(texts(mute.get()).size() - 2, texts(mute.get()).size()));

        tap(mute.get(), R.id.ivClose);
        home.newIntent(shadowOf(mute.get()).getNextStartedActivity());
        returned(home, more);
        // The \b boundaries make this a whole-word match, so a line holding only shirts does not
        // count as muted.
        Predicate<String> muted = line -> line.toLowerCase().matches(".*\\bshirt\\b.*");
        // Guards the check below: the source must hold a shirt line, or a feed that was never
        // filtered would pass too.
        assertTrue(lines("quotes").stream().anyMatch(muted));
        // An empty feed fails as well, so muting can't pass by hiding everything.
        assertFalse(feed(home).isEmpty() || feed(home).stream().anyMatch(muted));
    }

    /** Settings → gender, then topics: each choice is stored and the next home load mixes by it. */
    @Test
    public void genderAndTopicsChangeTheMix() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<MoreActivity> more = over(home, R.id.cardProfile);
        ActivityController<SettingsActivity> settings = over(more, R.id.relativeSettings);
        ActivityController<GenderIdentityActivity> gender = over(settings, R.id.relativeGender);
        tap(gender.get(), R.id.relativeMale);
        // The gender is stored as soon as its row is tapped, before the screen is left.
        assertEquals("male", SettingsManager.getGender());
        assertTrue(gender.get().findViewById(R.id.imgCheckMale).isShown());
        returned(home, more);
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        tap(categories.get(), "General");
        returned(home, categories);
        assertEquals("General", title(home));
        assertFalse(feed(home).isEmpty());
        // General's lines are expected to come from the quotes source, here with male chosen.
        assertTrue(lines("quotes").containsAll(feed(home)));

        more = over(home, R.id.cardProfile);
        settings = over(more, R.id.relativeSettings);
        ActivityController<TagsPreferenceActivity> topics = over(settings, R.id.relativeTags);
        tap(topics.get(), "Pets and animals");
        // The topic's id is stored, not its label: Pets and animals is kept as pets.
        assertEquals("pets", SettingsManager.getSelectedTags().get(0).getId());
        returned(home, more);
        // The next home load must mix at least one animals line into the feed.
        assertTrue(feed(home).stream().anyMatch(lines("animals")::contains));
    }
}
