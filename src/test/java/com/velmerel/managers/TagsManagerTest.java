/*
 * Checks how TagsManager builds the quote list for the topics chosen during onboarding. Tags come
 * from AppDataManager and are saved as the selection in SettingsManager. getQuotesFromSelectedTags
 * then mixes the raw files of their categories into the general quotes file.
 */
package com.velmerel.managers;

import android.content.Context;

import com.velmerel.jokes.R;
import com.velmerel.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagsManagerTest {

    @Test
    public void selectedTagsMixTheirCategoriesIntoTheGeneralQuotes() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Tag> selected = new ArrayList<>();
        for (Tag tag : AppDataManager.getTags(context)) {
            // The work and wordplay tags draw on the work_life and puns raw files, as the
            // assertions below show.
            if (tag.getId().equals("work") || tag.getId().equals("wordplay")) {
                selected.add(tag);
            }
        }
        SettingsManager.setSelectedTags(selected);

        List<String> mix = TagsManager.getQuotesFromSelectedTags(context);
        List<String> general = lines(context, R.raw.quotes);
        List<String> work = lines(context, R.raw.work_life);
        List<String> puns = lines(context, R.raw.puns);

        // The general file is taken in blocks of 100 lines, the shorter last block too.
        assertTrue(mix.containsAll(general));
        assertTrue(mix.containsAll(work));
        assertTrue(mix.containsAll(puns));
        // Each block of 100 general lines takes 30 / 2 = 15 lines of each selected category.
        List<String> firstBlock = mix.subList(0, 130);
        // The first 130 entries form one block: 100 general lines plus 15 from each of the two
        // selected files.
        assertEquals(15, firstBlock.stream().filter(work::contains).count());
        assertEquals(15, firstBlock.stream().filter(puns::contains).count());
        // A file whose tag is not selected contributes nothing.
        assertTrue(Collections.disjoint(mix, lines(context, R.raw.animals)));

        // No topic chosen: home still takes this path once a gender is set in settings.
        SettingsManager.setSelectedTags(new ArrayList<>());
        // An empty selection gives only the general lines, compared as a set.
        assertEquals(new HashSet<>(general), new HashSet<>(TagsManager.getQuotesFromSelectedTags(context)));
    }

    /**
     * Reads one raw file through addQuotesFromFile into a new list.
     */
    private static List<String> lines(Context context, int raw) {
        return QuotesManager.addQuotesFromFile(context, raw, new ArrayList<>());
    }
}
