/*
 * Loads every quote line into memory once, then filters that list on each text change, IME search
 * action or suggestion tap. Each search builds a fresh results list, hands it to QuotesListAdapter
 * and switches among suggestions, a short-text hint, a count message and the result rows. Both the
 * result taps and the share action index the current results, so these handlers depend on the
 * adapter showing that same list. Passing an initial word through the intent starts the search by
 * the same text-watcher path as typing.
 */
package com.velmerel.view.search;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Quote;
import com.velmerel.view.favorites.QuotesListAdapter;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.search.adapters.SuggestionsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Searches the quotes of the general file and of every category file for a text (more than two
 * characters, case-insensitive). Opened from More, and from Categories with the typed text in
 * "extra_word_search". A result opens home with it first ("quote_selected"). More opens it for every
 * user; the categories screen opens it for premium users only.
 */
public class SearchActivity extends BaseActivity implements SuggestionsAdapter.Callback, QuotesListAdapter.Callback {

    /**
     * The key under which the caller passes the initial search text.
     */
    public static final String EXTRA_WORD_SEARCH = "extra_word_search";

    private ImageView ivClose;
    private EditText editSearch;
    private RecyclerView listSuggestions;
    private TextView txtResults;
    private RecyclerView listQuotes;

    /**
     * Filled once in onCreate and read on every search.
     */
    private final ArrayList<String> allQuotes = new ArrayList<>();
    private final ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Replaced by a new list on each search instead of being cleared, and the new list is then
     * given to the adapter.
     */
    private ArrayList<String> results = new ArrayList<>();
    private QuotesListAdapter quotesListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        MixpanelManager.registerAction("Search View", null, null);

        // The order matters: views must be bound first, quotesListAdapter must exist before any
        // doSearch, and the watcher must be set before the initial setText so that it runs the
        // search.
        bindUI();
        loadQuotes();
        loadLists();
        setListeners();
        loadDarkMode();

        String word = getIntent().getStringExtra(EXTRA_WORD_SEARCH);
        if (word != null) {
            // Runs the search through the text watcher.
            editSearch.setText(word);
            // Puts the cursor after the passed-in text.
            editSearch.setSelection(word.length());
        } else {
            // With empty text this shows the suggestions.
            doSearch();
        }
    }

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        editSearch = findViewById(R.id.editSearch);
        listSuggestions = findViewById(R.id.listSuggestions);
        txtResults = findViewById(R.id.txtResults);
        listQuotes = findViewById(R.id.listQuotes);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the search key after running the search; any other action is
            // left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
                return true;
            }
            return false;
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-scans the whole quote list.
                doSearch();
            }
        });
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            findViewById(R.id.linearRoot).setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDarkMode));
            editSearch.setTextColor(ContextCompat.getColor(this, R.color.white));
            editSearch.setHintTextColor(ContextCompat.getColor(this, R.color.grey));
            txtResults.setTextColor(ContextCompat.getColor(this, R.color.white));
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }

    /**
     * The general file of the language, then each category's raw file (ids without one add
     * nothing); every line is one quote.
     */
    private void loadQuotes() {
        QuotesManager.addQuotesFromFile(this, 0, allQuotes);
        for (Category category : AppDataManager.getInformation(this).getCategories()) {
            // getIdentifier returns 0 when no raw resource has that name.
            int rawId = getResources().getIdentifier(category.getId(), "raw", getPackageName());
            if (rawId != 0) {
                QuotesManager.addQuotesFromFile(this, rawId, allQuotes);
            }
        }
    }

    private void loadLists() {
        // The suggestions come from a fixed string-array resource.
        suggestions.addAll(Arrays.asList(getResources().getStringArray(R.array.suggestions)));
        listSuggestions.setLayoutManager(new LinearLayoutManager(this));
        listSuggestions.setAdapter(new SuggestionsAdapter(suggestions, this, this));

        // The adapter starts with the empty results list; later searches swap it in through
        // setQuotesItems.
        quotesListAdapter = new QuotesListAdapter(results, this, this);
        listQuotes.setLayoutManager(new LinearLayoutManager(this));
        listQuotes.setAdapter(quotesListAdapter);
    }

    /**
     * Empty text shows the suggestions; up to two characters a hint; otherwise the matches.
     */
    private void doSearch() {
        // Trimmed first, so "  ab  " counts as two characters and only shows the hint.
        String searchText = editSearch.getText().toString().trim();
        results = new ArrayList<>();
        // "lov" (three characters) searches; "lo" does not, and results stay empty.
        if (searchText.length() > 2) {
            String lowerText = searchText.toLowerCase();
            for (String quote : allQuotes) {
                // Both sides are lower-cased with the default locale, so this is a
                // case-insensitive substring match anywhere in the line.
                if (quote.toLowerCase().contains(lowerText)) {
                    results.add(quote);
                }
            }
            // removeDuplicates returns a list that replaces results, so the adapter and the click
            // handlers see the deduplicated one.
            results = QuotesManager.removeDuplicates(results);
            // Recorded only for searches that actually ran.
            MixpanelManager.registerAction("Searched", "Text", lowerText);
        }
        quotesListAdapter.setQuotesItems(results);

        // Suggestions show only for empty text; the results line shows for any other text.
        listSuggestions.setVisibility(searchText.isEmpty() ? View.VISIBLE : View.GONE);
        txtResults.setVisibility(searchText.isEmpty() ? View.GONE : View.VISIBLE);
        // Short text gets the hint, one match its own text, more than 1000 a capped message, and
        // everything else a count, including zero; 1500 matches therefore give
        // quotes_search_more_1000.
        if (searchText.length() <= 2) {
            txtResults.setText(getString(R.string.quotes_search_small));
        } else if (results.size() == 1) {
            txtResults.setText(getString(R.string.quotes_search_one, searchText));
        } else if (results.size() > 1000) {
            txtResults.setText(getString(R.string.quotes_search_more_1000, searchText));
        } else {
            txtResults.setText(getString(R.string.quotes_search_multiple, results.size(), searchText));
        }
        // Hidden whenever results is empty, which is always the case for text of two characters or
        // fewer.
        listQuotes.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** SuggestionsAdapter.Callback */
    @Override
    public void onSuggestionClick(int pos) {
        MixpanelManager.registerAction("Search Suggestion Touched", null, null);
        // Setting the text fires the watcher, which runs the search, so there is no direct
        // doSearch call here.
        editSearch.setText(suggestions.get(pos));
        editSearch.setSelection(editSearch.getText().length());
    }

    /** QuotesListAdapter.Callback: a row opens home on that quote. */
    @Override
    public void onQuoteClick(int position) {
        Intent intent = new Intent(this, QuotesHomeActivity.class);
        // An existing home on the stack is reused and everything above it, this screen included,
        // is finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Reads the current results at the tapped position, which is only correct while the
        // adapter is showing this same list.
        intent.putExtra("quote_selected", results.get(position));
        startActivity(intent);
    }

    /** QuotesListAdapter.Callback: the row's action icon shares the quote. */
    @Override
    public void onQuoteLongClick(int position) {
        Quote quote = QuotesManager.getQuote(1, results.get(position), true);
        String text = quote.getText();
        // The author goes on its own line only when present and non-empty.
        if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
            text += "\n" + quote.getAuthor();
        }
        MixpanelManager.registerAction("Shared", "Quote", text);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Adds the from text, the app name and the share link after the quote.
        share.putExtra(Intent.EXTRA_TEXT, text + getString(R.string.from) + " " + getString(R.string.app_name) + " app: " + getString(R.string.share_url));
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide animation as the close button.
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }
}
