/*
 * Picks moods from home through More and Mood, then checks home's title, feed and the stored mood
 * history. pick opens both screens with AppStart.open and clicks a row of the mood list. It then
 * backs out of Mood and then More, in that order, so each screen sees its child return.
 */
package com.velmerel;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.managers.MoodManager;
import com.velmerel.model.Mood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuMoodTest {

    /** From home: More → Mood → the mood at that row; back on home. */
    private static void pick(Activity home, int row) {
        Activity more = AppStart.open(home, R.id.cardProfile);
        Activity mood = AppStart.open(more, R.id.relativeMood);
        ListView moods = mood.findViewById(R.id.listMoods);
        // performItemClick needs a view for the row, so one is built with the adapter's getView;
        // the row index is passed as both position and id.
        moods.performItemClick(moods.getAdapter().getView(row, null, moods), row, row);
        AppStart.back(more, mood);
        AppStart.back(home, more);
    }

    @Test
    public void aMoodFillsTheFeedWithItsCategories() {
        Activity home = AppStart.home();
        TextView title = home.findViewById(R.id.txtCategories);

        pick(home, 0); // Happy: funny, puns and food; food is paid, so a free user gets the first two
        assertEquals(home.getString(R.string.type_mix), title.getText().toString());
        // With two categories left, the title shows the mix label rather than one category's name.
        assertTrue(AppStart.lines("funny", "puns").contains(AppStart.page(home).getQuote()));

        pick(home, 2); // Tired: motivation (dad_jokes is paid)
        // One category is left, so the title is that category's name.
        assertEquals("Motivation", title.getText().toString());
        assertTrue(AppStart.lines("motivation").contains(AppStart.page(home).getQuote()));

        pick(home, 0);
        List<String> history = new ArrayList<>();
        for (Mood mood : MoodManager.getMoodHistory()) {
            history.add(mood.getMoodId());
        }
        // Three picks leave two entries, tired before happy; picking happy again does not add a
        // second happy entry.
        assertEquals(java.util.Arrays.asList("tired", "happy"), history);
    }
}
