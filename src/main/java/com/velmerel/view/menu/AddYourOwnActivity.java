/*
 * Shows the user's own saved entries as a list and lets them add, edit, share, favorite, file into
 * a collection or remove each one. onCreate binds the views, wires the listeners and calls
 * updateData. updateData reloads entries from OwnQuotesManager, drops duplicates, reverses the
 * order, and pushes the result to the adapter while switching between the list and the empty view.
 * quotesCleared is the shared state: adapter positions, the options menu and the edit dialogs all
 * index into it, so it must match what the adapter shows. Each dialog builds one formatted string,
 * hands it to OwnQuotesManager, then calls updateData to refresh the screen.
 */
package com.velmerel.view.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Quote;
import com.velmerel.utils.Constants;
import com.velmerel.utils.DateUtils;
import com.velmerel.utils.Utils;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.favorites.QuotesListAdapter;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Implements the adapter callback, so a row tap opens the entry in QuotesHomeActivity and a long
 * press opens the options menu.
 */
public class AddYourOwnActivity extends BaseActivity implements QuotesListAdapter.Callback {
    private ImageView ivClose;
    private RecyclerView recyclerView;
    private LinearLayout linearEmpty;
    private Button btnAddQuote;
    private TextView txtAdd;
    private View linearDivider;
    private QuotesListAdapter mQuotesListAdapter;
    /**
     * Backing list for the adapter; every position received from the callbacks is an index into
     * it. updateData replaces it with a new list rather than changing it in place.
     */
    private ArrayList<String> quotesCleared = new ArrayList<>();
    /**
     * Holds the dialog most recently built by either dialog method; the save and cancel lambdas
     * dismiss it through this field.
     */
    private AppCompatDialog addQuoteDialog;
    /**
     * Starts with the light styles; loadDarkMode switches both this and dialogStyleSmall to the
     * dark styles when dark mode is on.
     */
    private int dialogStyle = R.style.DialogStyleLight;
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;
    /**
     * Part of speech chosen in the word dialog. Because it is a field, it keeps the last choice
     * between dialogs; it starts as verb.
     */
    int wordType = Constants.WORD_TYPE_VERB;

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        recyclerView = findViewById(R.id.recyclerView);
        linearEmpty = findViewById(R.id.linearEmpty);
        btnAddQuote = findViewById(R.id.btnAddQuote);
        txtAdd = findViewById(R.id.txtAdd);
        linearDivider = findViewById(R.id.linearDivider);
    }

    /**
     * Resets all four type chips to the transparent background, so that only the chip the click
     * handler highlights afterwards looks selected.
     */
    private void disableVocabularySelection(LinearLayout linearVerb, LinearLayout linearNoun, LinearLayout linearAdj, LinearLayout linearAdv){
        linearVerb.setBackgroundResource(R.drawable.bg_rounded_transparent);
        linearNoun.setBackgroundResource(R.drawable.bg_rounded_transparent);
        linearAdj.setBackgroundResource(R.drawable.bg_rounded_transparent);
        linearAdv.setBackgroundResource(R.drawable.bg_rounded_transparent);
    }

    /**
     * Runs after setTheme in onCreate, so in dark mode its white tint replaces the dark tint that
     * setTheme applied to the close icon.
     */
    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyle = R.style.DialogStyleDark;
            dialogStyleSmall = R.style.DialogStyleSmallDark;
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            dialogStyle = R.style.DialogStyleLight;
            dialogStyleSmall = R.style.DialogStyleSmallLight;
        }
    }

    private void setListeners() {
        // Closing uses the same slide animation as onBackPressed, so both exits look alike.
        ivClose.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        // A null position tells the dialog to create a new entry instead of editing one.
        btnAddQuote.setOnClickListener(view -> {
            showAddOwnDialog(null);
        });

        txtAdd.setOnClickListener(view -> {
            showAddOwnDialog(null);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A direction of -1 asks whether the list can still scroll up, which is true only
                // when it is not at the top. The divider is therefore shown only while content
                // sits above the visible area.
                if (recyclerView.canScrollVertically(-1)) {
                    linearDivider.setVisibility(View.VISIBLE);
                } else {
                    linearDivider.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Applies the dark tint unconditionally; in dark mode, loadDarkMode overrides it later in
     * onCreate.
     */
    private void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }


    /**
     * Logs two analytics events and then opens the system chooser. The shared text gets an
     * attribution suffix built from string resources.
     */
    private void shareIntent(String text) {
        MixpanelManager.registerAction("Share Touched", "Quote", text);
        MixpanelManager.registerAction("Shared", "Quote", text);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text + getString(R.string.from) + " " + getString(R.string.app_name) + " app: " + getString(R.string.share_url));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }


    /**
     * Builds and shows the text-entry dialog. A null position creates a new entry; otherwise the
     * entry at that index in quotesCleared is parsed to prefill both fields, and saving replaces
     * it.
     */
    private void showAddOwnDialog(@Nullable Integer position) {
        addQuoteDialog = new AppCompatDialog(this, dialogStyle);
        addQuoteDialog.setContentView(R.layout.dialog_add_quote);
        addQuoteDialog.setCanceledOnTouchOutside(true);
        addQuoteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button btnSave = addQuoteDialog.findViewById(R.id.btnSave);
        EditText editQuote = addQuoteDialog.findViewById(R.id.editQuote);
        TextView editAuthor = addQuoteDialog.findViewById(R.id.editAuthor);
        TextView cancel = addQuoteDialog.findViewById(R.id.cancel);
        LinearLayout linearQuote = addQuoteDialog.findViewById(R.id.linearQuote);
        LinearLayout linearAuthor = addQuoteDialog.findViewById(R.id.linearAuthor);
        LinearLayout linearDialog = addQuoteDialog.findViewById(R.id.linearDialog);
        ImageView imgAddOwn = addQuoteDialog.findViewById(R.id.imgAddOwn);

        // Density is the scale from dp to pixels. At 2.0 or below the decorative image is hidden,
        // leaving room for the fields and keyboard; at 3.0 it stays visible.
        final float scale = getResources().getDisplayMetrics().density;

        if (scale <= 2) {
            imgAddOwn.setVisibility(View.GONE);
        }

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
            linearAuthor.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            linearQuote.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            editQuote.setTextColor(getResources().getColor(android.R.color.white));
            editQuote.setHintTextColor(getResources().getColor(android.R.color.white));
            editAuthor.setTextColor(getResources().getColor(android.R.color.white));
            editAuthor.setHintTextColor(getResources().getColor(android.R.color.white));
        }

        if (position != null) {
            // The raw stored string is parsed into a Quote, so its text and author can fill the
            // fields separately.
            Quote quote = QuotesManager.getQuote(1, quotesCleared.get(position), true);

            editQuote.setText(quote.getText());

            if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
                // Saved authors carry a leading "-" (see the save format below), which is left out.
                editAuthor.setText(quote.getAuthor().substring(1));
            }
        }

        editQuote.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editQuote.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The keyboard request is posted so it runs after the view is ready to take input. It also
        // runs when focus is lost, because hasFocus is not checked. The requestFocus call below
        // triggers this listener as the dialog opens.
        editQuote.setOnFocusChangeListener((view, hasFocus) -> {
            editQuote.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editQuote, InputMethodManager.SHOW_IMPLICIT);
            });
        });
        editQuote.requestFocus();

        // The window size is set after the content view, so the dialog spans the full width and
        // only grows as tall as its content.
        addQuoteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnSave.setOnClickListener(v -> {

            String quote = editQuote.getText().toString();
            String author = editAuthor.getText().toString();

            // An empty text shows a toast and leaves the dialog open; the author field may be
            // empty.
            if (!quote.isEmpty()) {

                // Joins the author with " @ -", adding a period only when one is missing. For
                // example, "Be kind" with author "Anon" becomes "Be kind. @ -Anon", and "Be kind."
                // becomes the same string.
                if (!author.isEmpty()) {
                    if (quote.endsWith(".")) {
                        quote = quote + " @ -" + author;
                    } else {
                        quote = quote + ". @ -" + author;
                    }
                }

                // The pattern gives an abbreviated weekday, the day number, the full month name
                // and a four-digit year, using the current time.
                @SuppressLint("SimpleDateFormat")
                String date = DateUtils.convertDateToString(Calendar.getInstance().getTime(), "EEE, d MMMM yyyy");

                Log.v("AAAA", "FECHA    : " + date);

                // The date is always prefixed with the " %% " separator, giving for example
                // "<date> %% Be kind. @ -Anon". An edit therefore replaces the original date with
                // the current one.
                quote = date + " %% " + quote;

                // A new entry goes through addOwnQuote; an edit passes the list index to
                // editOwnQuote together with the rebuilt string.
                if (position == null) {
                    OwnQuotesManager.addOwnQuote(quote);
                } else {
                    OwnQuotesManager.editOwnQuote(quote, position);
                }

                // The list is refreshed before the dialog closes, so the saved change is already
                // visible.
                updateData();

                addQuoteDialog.dismiss();
            } else {
                Toast.makeText(this, getString(R.string.add_quote), Toast.LENGTH_SHORT).show();
            }
        });

        cancel.setOnClickListener(view -> addQuoteDialog.dismiss());

        // Avoids showing a dialog whose activity is already finishing, because its window could no
        // longer host it.
        if (!addQuoteDialog.isShowing() && !isFinishing()) {
            addQuoteDialog.show();
        }
    }


    @SuppressLint("SetTextI18n")
    private void showAddOwnWordDialog(@Nullable Integer position) {

        addQuoteDialog = new AppCompatDialog(this, dialogStyle);
        addQuoteDialog.setContentView(R.layout.dialog_add_word);
        addQuoteDialog.setCanceledOnTouchOutside(true);

        Button btnSave = addQuoteDialog.findViewById(R.id.btnSave);
        EditText editDescription = addQuoteDialog.findViewById(R.id.editDescription);
        TextView editWord = addQuoteDialog.findViewById(R.id.editWord);
        TextView cancel = addQuoteDialog.findViewById(R.id.cancel);
        LinearLayout linearDescription = addQuoteDialog.findViewById(R.id.linearDescription);
        LinearLayout linearWord = addQuoteDialog.findViewById(R.id.linearWord);
        LinearLayout linearDialog = addQuoteDialog.findViewById(R.id.linearDialog);

        LinearLayout linearVerb = addQuoteDialog.findViewById(R.id.linearVerb);
        LinearLayout linearNoun = addQuoteDialog.findViewById(R.id.linearNoun);
        LinearLayout linearAdj = addQuoteDialog.findViewById(R.id.linearAdj);
        LinearLayout linearAdv = addQuoteDialog.findViewById(R.id.linearAdv);
        LinearLayout linearType = addQuoteDialog.findViewById(R.id.linearType);

        TextView txtVerb = addQuoteDialog.findViewById(R.id.txtVerb);
        TextView txtNoun = addQuoteDialog.findViewById(R.id.txtNoun);
        TextView txtAdj = addQuoteDialog.findViewById(R.id.txtAdj);
        TextView txtAdv = addQuoteDialog.findViewById(R.id.txtAdv);

        // One listener serves all four chips. It clears every chip, then sets wordType and
        // highlights the chip that was clicked. Any id other than noun, adjective or adverb falls
        // through to verb.
        View.OnClickListener wordTypeSelected = new View.OnClickListener(){
            @Override
            public void onClick(View view){
                disableVocabularySelection(linearVerb, linearNoun, linearAdj, linearAdv);

                switch (view.getId()) {
                    case R.id.linearNoun: //NOUN
                        wordType = Constants.WORD_TYPE_NOUN;
                        linearNoun.setBackgroundResource(R.drawable.bg_rounded_white);
                        break;
                    case R.id.linearAdj: //ADJECTIVE
                        wordType = Constants.WORD_TYPE_ADJ;
                        linearAdj.setBackgroundResource(R.drawable.bg_rounded_white);
                        break;
                    case R.id.linearAdv: // ADVERB
                        wordType = Constants.WORD_TYPE_ADV;
                        linearAdv.setBackgroundResource(R.drawable.bg_rounded_white);
                        break;
                    default: //VERB
                        wordType = Constants.WORD_TYPE_VERB;
                        linearVerb.setBackgroundResource(R.drawable.bg_rounded_white);
                        break;
                }
            }
        };

        linearVerb.setOnClickListener(wordTypeSelected);
        linearNoun.setOnClickListener(wordTypeSelected);
        linearAdj.setOnClickListener(wordTypeSelected);
        linearAdv.setOnClickListener(wordTypeSelected);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
            linearWord.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            linearDescription.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            linearType.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));

            editDescription.setTextColor(getResources().getColor(android.R.color.white));
            editDescription.setHintTextColor(getResources().getColor(android.R.color.white));
            editWord.setTextColor(getResources().getColor(android.R.color.white));
            editWord.setHintTextColor(getResources().getColor(android.R.color.white));

            txtVerb.setTextColor(getResources().getColor(R.color.txt_favorites));
            txtNoun.setTextColor(getResources().getColor(R.color.txt_favorites));
            txtAdj.setTextColor(getResources().getColor(R.color.txt_favorites));
            txtAdv.setTextColor(getResources().getColor(R.color.txt_favorites));
        }

        // While editing, the type is found from an abbreviation inside the stored text.
        // callOnClick selects the matching chip, then "(abbr)" is removed from the description.
        // Noun is checked before verb; the adverb and adjective checks also require the closing
        // ")".
        if (position != null) {
            Quote quote = QuotesManager.getQuote(1, quotesCleared.get(position), true);
            if(quote.getText().contains(getString(R.string.noun_short))){
                linearNoun.callOnClick();
                quote.setText(quote.getText().replace("(" + getString(R.string.noun_short) + ")", ""));
            }else if(quote.getText().contains(getString(R.string.verb_short))){
                linearVerb.callOnClick();
                quote.setText(quote.getText().replace("(" + getString(R.string.verb_short) + ")", ""));
            }else if(quote.getText().contains(getString(R.string.adverb_short) + ")")){
                linearAdv.callOnClick();
                quote.setText(quote.getText().replace("(" + getString(R.string.adverb_short) + ")", ""));
            }else if(quote.getText().contains(getString(R.string.adjective_short) + ")")){
                linearAdj.callOnClick();
                quote.setText(quote.getText().replace("(" + getString(R.string.adjective_short) + ")", ""));
            }
            editDescription.setText(quote.getText());
            editWord.setText(quote.getWord());
        }

        editDescription.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editDescription.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        editWord.setOnFocusChangeListener((view, hasFocus) -> {
            editWord.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editWord, InputMethodManager.SHOW_IMPLICIT);
            });
        });
        editWord.requestFocus();

        addQuoteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The type name is looked up at save time, so it reflects the chip selected last.
        btnSave.setOnClickListener(v -> {

            String description = editDescription.getText().toString();
            String word = editWord.getText().toString();
            String typeWord = Utils.getWordNameByType(wordType, this);

            // Both the word and the description are required; otherwise a toast is shown and the
            // dialog stays open.
            if (!description.isEmpty() && !word.isEmpty()) {

                // For example, word "run" and description "move fast" are stored as "run @ <type
                // name> move fast", with no date prefix.
                String quote = word + " @ " + typeWord + " " + description;

                if (position == null) {
                    OwnQuotesManager.addOwnQuote(quote);
                    // Only new word entries send the "Quote Added" event; edits do not.
                    MixpanelManager.registerActionMixpanel("Quote Added", quote, null, null, null);
                } else {
                    OwnQuotesManager.editOwnQuote(quote, position);
                }

                updateData();

                addQuoteDialog.dismiss();
            } else {
                Toast.makeText(this, getString(R.string.add_word_description), Toast.LENGTH_SHORT).show();
            }
        });

        cancel.setOnClickListener(view -> addQuoteDialog.dismiss());

        if (!addQuoteDialog.isShowing() && !isFinishing()) {
            addQuoteDialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    /**
     * setListeners runs before updateData and loadDarkMode, and bindUI must run first, because the
     * later steps use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_your_own);

        MixpanelManager.registerAction("Add Your Own View", null, null);

        bindUI();
        setListeners();
        setTheme();
        updateData();
        loadDarkMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Selects the own-entries category, clears the own mix, and opens the home screen with the raw
     * stored string as the selected entry. With CLEAR_TOP and SINGLE_TOP, an existing home
     * instance in the task is brought forward and receives the intent instead of a new one being
     * created.
     */
    @Override
    public void onQuoteClick(int position) {
        CategoryManager.setCategorySelected(getString(R.string.my_own_category_id));
        CategoryManager.clearCategoriesOwnMix();
        Intent intent = new Intent(this, QuotesHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("quote_selected", quotesCleared.get(position));
        startActivity(intent);
    }

    @Override
    public void onQuoteLongClick(int position) {
        showOptionsDialog(position);
    }

    /**
     * The index "which" follows the order of the options_list_quotes_edit array: 0 collections, 1
     * favorite, 2 share, 3 edit, 4 remove. Reordering that array changes which action runs.
     */
    public void showOptionsDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyleSmall);
        builder.setItems(R.array.options_list_quotes_edit, (dialog, which) -> {

            switch (which) {
                case 0:
                    Intent intent = new Intent(this, CollectionsActivity.class);
                    intent.putExtra("extra_quote", quotesCleared.get(position));
                    startActivity(intent);
                    break;
                case 1:
                    FavoritesManager.addFavorite(quotesCleared.get(position));
                    break;
                case 2:
                    // The entry is parsed so that the author, when present, can be shared on its
                    // own line after the text.
                    Quote quoteShare = QuotesManager.getQuote(1, quotesCleared.get(position), true);
                    if (quoteShare.getAuthor() != null && !quoteShare.getAuthor().isEmpty()) {
                        shareIntent(quoteShare.getText() + "\n" + quoteShare.getAuthor());
                    } else {
                        shareIntent(quoteShare.getText());
                    }
                    break;
                case 3:
                    showAddOwnDialog(position);
                    break;
                case 4:
                    // Removal is by the stored string value, not by index; the list is then
                    // reloaded.
                    String quote = quotesCleared.get(position);
                    OwnQuotesManager.removeOwnQuote(quote);
                    updateData();
                    break;
            }
        });
        builder.create().show();
    }


    public void updateData() {
        // The adapter starts with the previous list; setQuotesItems below hands it the freshly
        // loaded one, because quotesCleared is reassigned after this line.
        mQuotesListAdapter = new QuotesListAdapter(quotesCleared, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mQuotesListAdapter);
        // Duplicates are dropped before the reverse, so the list shows the manager's order
        // backwards, without repeats.
        quotesCleared = OwnQuotesManager.getOwnQuotes();
        quotesCleared = QuotesManager.removeDuplicates(quotesCleared);
        Collections.reverse(quotesCleared);

        // Shows the empty view instead of the list when nothing is saved.
        if (quotesCleared.isEmpty()) {
            linearEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (mQuotesListAdapter != null) {
            mQuotesListAdapter.setQuotesItems(quotesCleared);
        }
    }
}
