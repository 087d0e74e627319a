package com.velmerel.managers;

import android.content.Context;

import com.velmerel.model.Tag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds the quote feed by mixing category quotes for the selected tags into the base quote list.
 */
public class TagsManager {

    /**
     * Reads the base quotes file for the current language and removes duplicates. For every 100
     * base quotes, and for the shorter block left at the end, it adds up to max quotes from each
     * selected category, then shuffles that block.
     */
    public static ArrayList<String> getQuotesFromSelectedTags(Context context) {
        ArrayList<String> quotes = new ArrayList<>();
        ArrayList<Tag> tags = SettingsManager.getSelectedTags();

        ArrayList<String> auxQuotes = new ArrayList<>();
        try (InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier("quotes"+ SettingsManager.getLanguageFiles(),"raw", context.getPackageName()));
             BufferedReader reader = new BufferedReader(new InputStreamReader(is , "utf-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                auxQuotes.add(line);
            }
            auxQuotes = QuotesManager.removeDuplicates(auxQuotes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<String> data = new ArrayList<>();
        for (Tag tag : tags) {
            data.addAll(tag.getCategoriesId());
        }
        HashMap<String, ArrayList<String>> auxMap = readCategoriesGroup(data, context);
        ArrayList<String> split = new ArrayList<>();

        ArrayList<String> auxQuotesMixed = new ArrayList<>();
        // Integer division spreads about 30 extra quotes per block across the categories. For
        // example, 4 categories give 7 each, so 28 extra. More than 30 categories gives 0 each, and
        // so does none (a gender chosen without topics).
        int max = data.isEmpty() ? 0 : 30 / data.size();
        for (String quote : auxQuotes) {
            split.add(quote);
            // The lines are deduplicated, so only the last one equals the last line.
            if (split.size() == 100 || quote.equals(auxQuotes.get(auxQuotes.size() - 1))) {
                // Add up to max quotes of each category if available
                for (String category_id : data) {
                    ArrayList<String> quotesInCategory = new ArrayList<>();
                    int count = 0;
                    if (auxMap.containsKey(category_id)) {
                        // Iterates over a copy so that removing from quotesInCategory does not
                        // disturb the loop.
                        ArrayList<String> quotesFromCategory = new ArrayList<>(auxMap.get(category_id));
                        quotesInCategory.addAll(quotesFromCategory);
                        for (String newQuote : quotesFromCategory) {
                            if (count < max) {
                                split.add(newQuote);
                                count++;
                                // remove(Object) drops the first equal entry. The lists are
                                // deduplicated, so that is the one just added.
                                quotesInCategory.remove(newQuote);
                            }
                        }
                        // Stores back what is left, so the next block takes the next max quotes
                        // instead of repeating them.
                        auxMap.put(category_id, quotesInCategory);
                    }
                }
                Collections.shuffle(split);
                auxQuotesMixed.addAll(split);
                split = new ArrayList<>();
            }
        }
        quotes.addAll(auxQuotesMixed);
        return quotes;
    }

    /**
     * Matches tags by id, not by reference, so a saved Tag and a freshly loaded one still match.
     */
    public static ArrayList<Tag> getSelectedTags(Context context) {
        ArrayList<Tag> tags = new ArrayList<>();
        tags.addAll(AppDataManager.getTags(context));
        ArrayList<Tag> checkedTags = SettingsManager.getSelectedTags();
        for (Tag s : checkedTags) {
            for (Tag model : tags) {
                if (model.getId().equals(s.getId())) {
                    model.changeSelected();
                }
            }
        }
        return checkedTags;
    }

    /**
     * Maps each category id to the deduplicated lines of the raw resource with the same name. Ids
     * with no such resource are left out of the map, which the caller checks with containsKey.
     */
    public static HashMap<String, ArrayList<String>> readCategoriesGroup(ArrayList<String> categories, Context context) {
        HashMap<String, ArrayList<String>> auxMap = new HashMap<>();
        for (String category_id : categories) {
            BufferedReader reader;
            ArrayList<String> quotes = new ArrayList<>();
            try {
                int initialId = context.getResources().getIdentifier(category_id, "raw", context.getPackageName());
                if (initialId != 0) {
                    InputStream is = context.getResources().openRawResource(initialId);
                    reader = new BufferedReader(new InputStreamReader(is ,"utf-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        quotes.add(line);
                    }
                    reader.close();
                    quotes = QuotesManager.removeDuplicates(quotes);
                    auxMap.put(category_id,quotes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return auxMap;
    }
}
