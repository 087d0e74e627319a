/*
 * Builds a mixed list of quote lines from raw resources or collections, filters it, and turns
 * single entries into display-ready Quote objects. The loaders append to a caller's list up to a
 * per-category share of 100 divided by the category count. removeMutedQuotes and the removeRead
 * methods then filter that list, and getQuote splits one entry's marked fields and lays out its
 * text through addBreakLinesAfterDot. The read-quote list and the reminder position live in the
 * default SharedPreferences reached through SettingsManager.getContext(). addReadQuote writes the
 * read list that getReadQuotes and both removeRead methods consult. Several methods change the
 * list passed in and also return a list, so callers should use the returned one.
 */
package com.velmerel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmerel.jokes.R;
import com.velmerel.model.Collection;
import com.velmerel.model.Quote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class QuotesManager {

    /**
     * Quotes with fewer lines than this also get a break after each comma. getQuote treats a line
     * count of 0 as this value.
     */
    public static final int AVERAGE_LINES = 5;
    /**
     * Key for a JSON array of the quote strings already read. addReadQuote extends it and
     * getReadQuotes decodes it.
     */
    private static final String PREF_READ_QUOTES = "pref_quotescom.hrd.jokes_";
    private static final String PREF_QUOTE_REMINDER_POSITION = "pref_quote_reminder_positioncom.hrd.jokes_";

    /**
     * Content must be non-null. Example in the funny category with 3 lines: "Wait. What?" becomes
     * "Wait.\n What?\n" after the dot and punctuation passes, then "Wait.\n What?" after trimming
     * when the author is empty.
     */
    public static String addBreakLinesAfterDot(int linesAmount, String content, String author){
        String contentResult;
        if(CategoryManager.getCategorySelected().equals("funny") || CategoryManager.getCategorySelected().equals("riddles"))
        {
            // The ellipsis is swapped for a placeholder first so its dots get no breaks. In this
            // branch every other single dot gets a newline whatever follows it.
            contentResult = content.replace("...", "_Ç_").replaceAll("[.]", "$0\n");
            if (linesAmount < AVERAGE_LINES) {
                contentResult = contentResult.replaceAll("[!?;:,]", "$0\n");
            } else {
                contentResult = contentResult.replaceAll("[!?;:]", "$0\n");
            }
            // With empty author text the trailing newline left after the last punctuation is
            // trimmed. Otherwise it stays to separate the text from what follows it.
            if(author.isEmpty()) {
                contentResult = contentResult.trim();
            }
        }else{
            // Here a break is added only where punctuation is followed by whitespace or ends the
            // text, so "3.5" stays intact. "$0" includes that whitespace, so the newline comes
            // after it.
            contentResult = content.replace("...", "_Ç_").replaceAll("[.]+(\\s|$)", "$0\n");
            if (linesAmount < AVERAGE_LINES) {
                contentResult = contentResult.replaceAll("[!?;:,]+(\\s|$)", "$0\n");
            } else {
                contentResult = contentResult.replaceAll("[!?;:]+(\\s|$)", "$0\n");
            }
            if(author.isEmpty()) {
                contentResult = contentResult.trim();
            }
        }
        contentResult = contentResult.replace("_Ç_","...");
        // No break was added after an ending ellipsis, so one is appended here, e.g. "Well..."
        // becomes "Well...\n". This happens even after the trim for an empty author.
        if(contentResult.endsWith("...")){
            contentResult += "\n";
        }
        return contentResult;
    }

    /**
     * Appends every line of the raw resource to the caller's list, then returns a de-duplicated
     * new list. The passed list keeps the duplicates. A raw value of 0 selects the general quotes
     * file for the current language suffix.
     */
    public static ArrayList<String> addQuotesFromFile(Context context, int raw, ArrayList<String> quotesList){
        if(raw == 0){
            //get all quotes file
            raw = context.getResources().getIdentifier("quotes"+SettingsManager.getLanguageFiles(), "raw", context.getPackageName());
        }

        ArrayList<String> quotesFile = new ArrayList<>();
        // Only IOException is caught, and lines are added to quotesList only after the whole file
        // is read. A failed read therefore returns the list unchanged.
        try (InputStream inputStream = context.getResources().openRawResource(raw);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                quotesFile.add(line);
            }
            quotesList.addAll(quotesFile);
            // Earlier entries keep their places, and repeats from the file are dropped.
            quotesList = removeDuplicates(quotesList);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return quotesList;
    }

    /**
     * Adds one category's share, taken from the raw resource named by name; if there is none, from
     * the collection whose id equals name; and failing both, from the general quotes file.
     * categories must be non-empty because the share divides 100 by its size.
     */
    public static ArrayList<String> addQuotesFromFileOwnMix(Context context, String name, ArrayList<String> categories, ArrayList<String> quotesList) {
        int raw = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        ArrayList<String> quotesFile = new ArrayList<>();
        if (raw == 0) {
            // The first collection whose id equals name is used.
            ArrayList<Collection> collections = CollectionsManager.getCollections();
            Collection collection = null;
            for (Collection c : collections) {
                if (c.getId().equals(name)) {
                    collection = c;
                    break;
                }
            }
            if(collection!=null) {
                ArrayList<String> quotes = collection.getQuotes();
                quotesFile.addAll(quotes);
                if (!quotesFile.isEmpty()) {
                    // With 4 categories each gets 25 quotes, and with 5 each gets 20. The current
                    // language's default category is raised to 30. Collection quotes are taken in
                    // stored order, without checking quotesList for duplicates.
                    int portion = 100 / categories.size();
                    if(name.equals(context.getString(R.string.default_category)+SettingsManager.getLanguageFiles()) && portion < 30){
                        portion = 30;
                    }
                    int count = 0;
                    for (String quote : quotesFile) {
                        if (count < portion) {
                            count++;
                            quotesList.add(quote);
                        }
                    }
                    return quotesList;
                } else {
                    // An empty collection, like an unknown name, falls back to the general quotes
                    // file read below.
                    raw = context.getResources().getIdentifier("quotes"+SettingsManager.getLanguageFiles(), "raw", context.getPackageName());
                }
            }else{
                raw = context.getResources().getIdentifier("quotes"+SettingsManager.getLanguageFiles(), "raw", context.getPackageName());
            }
        }
        try (InputStream inputStream = context.getResources().openRawResource(raw);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines already gathered or already in the mixed list are skipped. With a share of
                // 20, the first 20 new lines in file order are added.
                if (!quotesFile.contains(line) && !quotesList.contains(line)) {
                    quotesFile.add(line);
                }
            }
            int portion = 100 / categories.size();
            if(name.equals(context.getString(R.string.default_category)+SettingsManager.getLanguageFiles()) && portion < 30){
                portion = 30;
            }
            int count = 0;
            for (String quote: quotesFile){
                if(count<portion) {
                    count++;
                    quotesList.add(quote);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return quotesList;
    }

    /**
     * Shuffles the given list in place, then appends up to 100 / categories.size() of its entries,
     * e.g. 33 for 3 categories. categories must be non-empty.
     */
    public static ArrayList<String> addQuotesFromOwnFavoritePast(ArrayList<String> favoritePastQuotesList, ArrayList<String> categories, ArrayList<String> quotesList) {

        Collections.shuffle(favoritePastQuotesList);
        int portion = 100 / categories.size();
        int count = 0;
        for (String quote : favoritePastQuotesList) {
            if (count < portion) {
                count++;
                quotesList.add(quote);
            }
        }
        return quotesList;
    }

    /**
     * Adds the quote to the stored read list unless it is already there. The write uses apply(),
     * so it finishes asynchronously, and any exception while saving is swallowed.
     */
    public static void addReadQuote(String quote) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        ArrayList<String> readQuotes = getReadQuotes();
        // Gson can decode stored JSON such as "null" into a null list.
        if(readQuotes==null){
            readQuotes = new ArrayList<>();
        }
        if(!readQuotes.contains(quote)){
            readQuotes.add(quote);
        }
        try {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_READ_QUOTES,new Gson().toJson(readQuotes));
            editor.apply();
        } catch (Exception e) {

        }

    }

    /**
     * Quotes of 80 characters or fewer are returned unchanged.
     */
    public static String cutReminderQuote(String quote){
        //check if word is in middle of block of text
        if(quote.length()>80){

            if(quote.length()>95){

                //search for first suitable connector if exists
                String block = quote.substring(0, 95);

                if(block.contains(" is ") && block.indexOf(" is ")>70) {
                    block = block.substring(0, block.indexOf(" is ") + 3);
                }else if(block.contains(" and ") && block.indexOf(" and ")>70) {
                    block = block.substring(0, block.indexOf(" and ") + 4);
                }else if(block.contains(" for ") && block.indexOf(" for ")>70) {
                    block = block.substring(0, block.indexOf(" for ") + 4);
                }else if(block.contains(" to ") && block.indexOf(" to ")>70) {
                    block = block.substring(0, block.indexOf(" to ") + 3);
                }else if(block.contains(" from ") && block.indexOf(" from ")>70) {
                    block = block.substring(0, block.indexOf(" from ") + 5);
                }else if(block.contains(" the ") && block.indexOf(" the ")>70) {
                    block = block.substring(0, block.indexOf(" the ") + 4);
                }else if(block.contains(" as ") && block.indexOf(" as ")>70) {
                    block = block.substring(0, block.indexOf(" as ") + 3);
                }else if(block.contains(" will ") && block.indexOf(" will ")>70) {
                    block = block.substring(0, block.indexOf(" will ") + 5);
                }else if(block.contains(" with ") && block.indexOf(" with ")>70) {
                    block = block.substring(0, block.indexOf(" with ") + 5);
                }else if(block.contains(" are ") && block.indexOf(" are ")>70) {
                    block = block.substring(0, block.indexOf(" are ") + 4);
                }

                //search for first suitable connector if exists in spanish
                if(block.contains(" es ") && block.indexOf(" es ")>70) {
                    block = block.substring(0, block.indexOf(" es ") + 3);
                }else if(block.contains(" y ") && block.indexOf(" y ")>70) {
                    block = block.substring(0, block.indexOf(" y ") + 2);
                }else if(block.contains(" para ") && block.indexOf(" para ")>70) {
                    block = block.substring(0, block.indexOf(" para ") + 5);
                }else if(block.contains(" por ") && block.indexOf(" por ")>70) {
                    block = block.substring(0, block.indexOf(" por ") + 4);
                }else if(block.contains(" como ") && block.indexOf(" como ")>70) {
                    block = block.substring(0, block.indexOf(" como ") + 5);
                }else if(block.contains(" hasta ") && block.indexOf(" hasta ")>70) {
                    block = block.substring(0, block.indexOf(" hasta ") + 6);
                }else if(block.contains(" con ") && block.indexOf(" con ")>70) {
                    block = block.substring(0, block.indexOf(" con ") + 4);
                }else if(block.contains(" son ") && block.indexOf(" son ")>70) {
                    block = block.substring(0, block.indexOf(" son ") + 4);
                }
            }

            // Keeps the first 80 characters plus the rest of the word running across index 80, up
            // to the next space. If "wonderful day" starts at index 80, "wonderful" is kept. A
            // space at index 80 cuts at exactly 80, and with no space after it the whole quote
            // stays.
            String textAfter80 =  quote.substring(80);
            if(textAfter80.contains(" ")){
                int position = textAfter80.indexOf(' ');
                textAfter80 =   textAfter80.substring(0,position);
                quote = quote.substring(0,80) + textAfter80;
            }
            // Any quote over 80 characters that does not end with a period gets "...", even when
            // its full text was kept.
            if(!quote.endsWith(".")){
                quote+="...";
            }
        }

        return quote;
    }

    /**
     * Wraps plain text in a Quote with an empty author and link. The date is not set.
     */
    public static Quote getMutedWord(String quote) {
        Quote mutedWord = new Quote();
        mutedWord.setText(quote);
        mutedWord.setAuthor("");
        mutedWord.setLink("");
        return mutedWord;
    }

    /**
     * Markers are handled in this order: " @@ " for the link, " @ " for the author text, the "SHOW
     * AD #" prefix, then the " %% " date prefix. Example: "day %% Joke @ Author @@ page" yields
     * link "page", author "Author", date "day" and text "Joke". With editor true the text is kept
     * without added breaks.
     */
    public static Quote getQuote(int linesAmount, String quote, boolean editor) {
        String finalText;

        Quote quoteObj = new Quote();

        //define if the quotes is longer than the average number of lines and therefore may admit more breaks after dots
        if(linesAmount==0) {
            // A count of 0 is treated as average, so commas get no breaks. A count of 3 would add
            // them.
            linesAmount = AVERAGE_LINES;
        }
        String loreText;
        String date="";
        // "text @@ link": the link is kept apart for the quote's source page, not shown as text.
        String link = "";
        if(quote.contains(" @@ ")) {
            link = quote.split(" @@ ")[1];
            quote = quote.split(" @@ ")[0];
        }
        // The test looks for a bare "@" but the split uses " @ ". So "a@b" stays whole as the
        // text, with an empty author.
        if(quote.contains("@")) {
            String source = quote.split(" @ ")[0];
            if(quote.split(" @ ").length>1){
                loreText = quote.split(" @ ")[1];
                // For riddles the author part is prefixed with a newline so it sits on its own
                // line.
                if(CategoryManager.getCategorySelected().equals("riddles")) {
                    loreText = "\n"+loreText;
                }
            }else{
                loreText = "";
            }
            quote = source;
        }else{
            loreText = "";
        }

        // Keeps only the part between the first and second "#".
        if(quote.contains("SHOW AD #")){
            String[]quoteLinkArray = quote.split("#");
            quote = quoteLinkArray[1];
        }

        if(quote.contains("%%")){
            date = quote.split(" %% ")[0];
            quote = quote.split(" %% ")[1];
        }


        if(!editor){
            // The author text is passed along, so an entry without one has its text trimmed.
            finalText = addBreakLinesAfterDot(linesAmount,quote,loreText);
        }else{
            finalText = quote;
        }

        quoteObj.setText(finalText);
        quoteObj.setAuthor(loreText);
        quoteObj.setLink(link);
        quoteObj.setDate(date);
        return quoteObj;
    }

    /**
     * Returns the part after " @@ ", or null when the quote holds no "@@".
     */
    public static String getQuoteLink(String quote) {
        if(quote.contains("@@")){
            String[]quoteLinkArray = quote.split(" @@ ");
            quote = quoteLinkArray[1];
        }else{
            return null;
        }
        return quote;
    }

    /**
     * Returns 0 when no position was ever stored.
     */
    public static int getQuoteReminderPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        return prefs.getInt(PREF_QUOTE_REMINDER_POSITION, 0);
    }

    /**
     * Returns a new empty list when nothing is stored; otherwise returns the list decoded from the
     * stored JSON.
     */
    public static ArrayList<String> getReadQuotes() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        String result = pref.getString(PREF_READ_QUOTES, null);
        ArrayList<String> quotes;
        if (result != null) {
            Type listType = new TypeToken<List<String>>() { }.getType();
            quotes = new Gson().fromJson(result, listType);
            return quotes;
        }else{
            return new ArrayList<>();
        }
    }

    private static Quote getWord(String quote) {
        String word;
        String text = "";
        String example = "";

        if(quote.contains("@")) {
            word = quote.split(" @ ")[0];
            if(quote.split(" @ ").length>1){
                text = quote.split(" @ ")[1];
            }
            if(quote.split(" @ ").length>2){
                example = quote.split(" @ ")[2];
            }
        }else{
            word = "";
        }

        if(word.contains("SHOW AD #")){
            String[]quoteArray = word.split("#");
            word = quoteArray[1];
        }
        Quote quoteObj = new Quote();
        quoteObj.setWord(word);
        quoteObj.setText(text);
        quoteObj.setExample(example);
        return quoteObj;
    }

    /**
     * Keeps the first occurrence of each string in order, e.g. ["a","b","a"] gives ["a","b"], as a
     * new list.
     */
    public static ArrayList<String> removeDuplicates(ArrayList<String> list) {
        LinkedHashSet<String> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }

    /**
     * Drops any quote that contains a muted word as a whole word. With no muted words the same
     * list instance is returned; otherwise a new list is.
     */
    public static ArrayList<String> removeMutedQuotes(ArrayList<String> quotes) {
        ArrayList<String> mutedQuotes = new ArrayList<>();
        if(!MutedWordsManager.getMutedWords().isEmpty()){
            for(String str: quotes){
                boolean contains = false;
                // For a muted word "cat", "A CAT!" is removed but "cats" and "bobcat" are kept,
                // because a letter, digit or underscore on either side blocks the match.
                for(String words: MutedWordsManager.getMutedWords()){
                    // Matches whole words without regard to case; the muted word is matched as typed.
                    if (Pattern.compile("(?<!\\w)" + Pattern.quote(words.toLowerCase()) + "(?!\\w)").matcher(str.toLowerCase()).find()){
                        contains=true;
                    }
                }
                if(!contains){
                    mutedQuotes.add(str);
                }
            }
        }else{
            return quotes;
        }
        return mutedQuotes;
    }

    public static ArrayList<String> removeReadQuotes(ArrayList<String> quotes) {
        // allQuotes is used only for the size test; quotesCopy is the list that gets filtered.
        final ArrayList<String> allQuotes = new ArrayList<>(quotes);
        ArrayList<String> readQuotes = getReadQuotes();
        final ArrayList<String> quotesCopy = new ArrayList<>(quotes);

        if(readQuotes != null && !readQuotes.isEmpty()) {
            HashSet<String> set = new HashSet<>(readQuotes);
            quotesCopy.removeAll(set);
        }

        // If unread quotes are under 300 and at most a third of all quotes, read history is
        // ignored and a shuffled copy of the full list is returned. Example: 900 quotes with 250
        // unread return all 900 shuffled, while 600 quotes with 250 unread return the 250 unread
        // in their original order.
        if(quotesCopy.size()<300 && quotesCopy.size()<=allQuotes.size()/3){
            final ArrayList<String> quotesList = new ArrayList<>(quotes);
            Collections.shuffle(quotesList);
            return quotesList;
        }

        Collections.shuffle(allQuotes);
        return quotesCopy;
    }

    /**
     * Uses the same filter, but the fallback needs strictly fewer than a third unread. For
     * example, 300 quotes with 100 unread take the sort branch here, whereas removeReadQuotes
     * would fall back.
     */
    public static ArrayList<String> removeReadQuotesAndSort(ArrayList<String> quotes) {
        final ArrayList<String> allQuotes = new ArrayList<>(quotes);
        final ArrayList<String> readQuotes = getReadQuotes();
        final ArrayList<String> quotesCopy = new ArrayList<>(quotes);

        if(readQuotes != null && !readQuotes.isEmpty()) {
            HashSet<String> set = new HashSet<>(readQuotes);
            quotesCopy.removeAll(set);
        }

        if(quotesCopy.size()<300 && quotesCopy.size()<allQuotes.size()/3) {
            final ArrayList<String> quotesList = new ArrayList<>(quotes);
            Collections.shuffle(quotesList);
            return quotesList;
        }
        else {
            //insert each unread quote up to 10 positions before the end of the list, a local shuffle
            ArrayList<String> sortedList = new ArrayList<>();
            for(String unreadQuote: new ArrayList<>(quotesCopy)){
                Random ran = new Random();

                // With 3 items placed, random is 0, 1 or 2, so the next quote goes in at index 3,
                // 2 or 1. Once 10 or more are placed, it lands at most 9 slots before the end. The
                // first quote goes in at index 0.
                int min = Math.min(10, sortedList.size());
                int random = 0;
                if(min!=0) {
                    random = ran.nextInt(min);
                }
                sortedList.add(Math.max(0, sortedList.size() - random),unreadQuote);
            }
            // The caller's list is cleared and refilled in place and then returned. The fallback
            // branch leaves it untouched.
            quotes.clear();
            quotes.addAll(sortedList);
        }
        return quotes;
    }

    /**
     * Written with apply(), so the position is saved asynchronously.
     */
    public static void setQuoteReminderPosition(int position){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsManager.getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_QUOTE_REMINDER_POSITION, position);
        editor.apply();
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the marks are then
     * removed: "café" becomes "cafe" and "ñ" becomes "n".
     */
    public static String stripAccents(String s)
    {
        s = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * Returns false only when text exactly equals an entry of the specialCharactersFont array,
     * with case and spacing matching. Any other text gives true.
     */
    public static boolean supportsSpecialCharacters(String text, Context context){
        Resources res = context.getResources();
        ArrayList<String> names = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.specialCharactersFont)));
        for (String name: names) {
            if (name.equals(text)) {
                return false;
            }
        }
        return true;
    }
}
