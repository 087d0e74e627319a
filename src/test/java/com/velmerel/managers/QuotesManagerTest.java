/*
 * Exercises QuotesManager's parsing of raw quote lines and its filtering of read and muted quotes.
 * A line is text, then " @ " and the author. A date and " %% " can come before it, and " @@ " and
 * a link after it. Quotes recorded with addReadQuote are left out by removeReadQuotes until few
 * unread remain. Words added through MutedWordsManager drop the quotes that hold them in
 * removeMutedQuotes.
 */
package com.velmerel.managers;

import android.content.Context;

import com.velmerel.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class QuotesManagerTest {

    @Test
    public void parsesTheLineForms() {
        // The line is split at " @ ": the text comes before it and the author after it.
        Quote plain = QuotesManager.getQuote(1, "Keep going @ Ana", true);
        assertEquals("Keep going", plain.getText());
        assertEquals("Ana", plain.getAuthor());

        // The date is the part before " %% ", and the author keeps its leading dash.
        Quote own = QuotesManager.getQuote(1, "01-02-2024 %% Rest is work too. @ -Me", true);
        assertEquals("01-02-2024", own.getDate());
        assertEquals("Rest is work too.", own.getText());
        assertEquals("-Me", own.getAuthor());

        // The feed breaks the text after each sentence.
        assertEquals("One. \nTwo", QuotesManager.getQuote(0, "One. Two @ Ana", false).getText());

        String linked = "Humor is serious business @@ https://example.org/humor";
        // The link is the part after " @@ ", and a line without one gives null.
        assertEquals("https://example.org/humor", QuotesManager.getQuoteLink(linked));
        assertNull(QuotesManager.getQuoteLink("Keep going @ Ana"));
        // The link opens the source page; it is not part of the shown text.
        assertEquals("Humor is serious business", QuotesManager.getQuote(0, linked, false).getText());
    }

    @Test
    public void readQuotesAreLeftOutUntilAlmostAllAreRead() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> all = QuotesManager.addQuotesFromFile(context, 0, new ArrayList<>());
        QuotesManager.addReadQuote(all.get(0));
        QuotesManager.addReadQuote(all.get(5));

        ArrayList<String> unread = new ArrayList<>(all);
        // Index 5 is removed first, since removing index 0 first would shift the other read quote
        // to index 4.
        unread.remove(5);
        unread.remove(0);
        assertEquals(unread, QuotesManager.removeReadQuotes(all));
        // The sorting variant drops the same quotes but reorders them, so only the sets are
        // compared.
        assertEquals(new HashSet<>(unread), new HashSet<>(QuotesManager.removeReadQuotesAndSort(new ArrayList<>(all))));

        // With at most a third unread (and fewer than 300), the whole list comes back.
        for (String quote : all.subList(0, all.size() - all.size() / 3)) {
            QuotesManager.addReadQuote(quote);
        }
        // For a 100-line file, 100 − 33 = 67 quotes are read and 33 stay unread, which is at most
        // a third, so the full list returns.
        assertEquals(new HashSet<>(all), new HashSet<>(QuotesManager.removeReadQuotes(all)));
    }

    @Test
    public void mutedWordsLeaveTheirQuotesOut() {
        ArrayList<String> quotes = new ArrayList<>(Arrays.asList(
                "My cat naps", "CAT videos rule", "Concatenate the files", "Good morning :)"));
        MutedWordsManager.addMutedWord("cat");
        MutedWordsManager.addMutedWord("cat");
        // Adding the same word twice stores it once.
        assertEquals(1, MutedWordsManager.getMutedWords().size());
        // Matching ignores case but needs a whole word: "CAT videos rule" is dropped, and
        // "Concatenate" stays since "cat" is only part of a word there; order is kept.
        assertEquals(Arrays.asList("Concatenate the files", "Good morning :)"), QuotesManager.removeMutedQuotes(quotes));

        MutedWordsManager.removeMutedWords("cat");
        assertEquals(quotes, QuotesManager.removeMutedQuotes(quotes));

        // A muted word is taken literally, punctuation too.
        MutedWordsManager.addMutedWord(":)");
        // Only the smiley line holds ":)", so the first three quotes remain.
        assertEquals(quotes.subList(0, 3), QuotesManager.removeMutedQuotes(quotes));
    }
}
