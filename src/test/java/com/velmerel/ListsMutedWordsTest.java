package com.velmerel;

import com.velmerel.jokes.R;
import com.velmerel.view.menu.MoreActivity;
import com.velmerel.view.menu.SettingsActivity;
import com.velmerel.view.mute.MuteWordActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsMutedWordsTest {

    /** Settings → muted words: the length check, add, edit, remove; back on home the feed leaves muted quotes out. */
    @Test
    public void mutesWords() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<MoreActivity> more = over(home, R.id.cardProfile);
        ActivityController<SettingsActivity> settings = over(more, R.id.relativeSettings);
        ActivityController<MuteWordActivity> mute = over(settings, R.id.relativeMute);
        tap(mute.get(), R.id.btnAddWord);
        fill(R.id.editWord, "ok", R.id.btnSave);
        assertEquals("A word needs between 3 and 20 letters", ShadowToast.getTextOfLatestToast());
        fill(R.id.editWord, "laundry", R.id.btnSave);
        tap(mute.get(), R.id.txtMute);
        fill(R.id.editWord, "meh :(", R.id.btnSave);
        tap(mute.get(), R.id.txtMute);
        fill(R.id.editWord, "mountain", R.id.btnSave);
        option(mute.get(), "laundry", 0);
        fill(R.id.editWord, "shirt", R.id.btnSave);
        option(mute.get(), "mountain", 1);
        assertEquals(java.util.Arrays.asList("shirt", "meh :("), texts(mute.get()).subList(texts(mute.get()).size() - 2, texts(mute.get()).size()));

        tap(mute.get(), R.id.ivClose);
        home.newIntent(shadowOf(mute.get()).getNextStartedActivity());
        returned(home, more);
        Predicate<String> muted = line -> line.toLowerCase().matches(".*\\bshirt\\b.*");
        assertTrue(lines("quotes").stream().anyMatch(muted));
        assertFalse(feed(home).isEmpty() || feed(home).stream().anyMatch(muted));
    }
}
