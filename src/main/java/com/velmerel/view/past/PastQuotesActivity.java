/*
 * Lists the quotes kept by PastQuotesManager, in the reverse of the order it returns them, and
 * lets the user reopen a quote or act on it. onCreate binds the views, wires the close button and
 * scroll listener, and applies colours. It then loads the list into a PastQuotesListAdapter, with
 * this activity as its Callback. Tapping a row sends that quote string back to QuotesHomeActivity
 * under the past-quotes category. Tapping the row's action icon opens a dialog that adds the quote
 * to a collection, marks it as a favourite or shares it. Adapter positions index straight into
 * pastQuotes, because after loading the adapter holds that same list object.
 */
package com.velmerel.view.past;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.PastQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Quote;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;
import java.util.Collections;

public class PastQuotesActivity extends BaseActivity implements PastQuotesListAdapter.Callback {

    private ImageView ivClose;
    private RecyclerView recyclerView;
    private PastQuotesListAdapter pastQuotesListAdapter;
    /**
     * Quote strings in display order; after updateData the adapter holds this same list object, so
     * any adapter position is a valid index here.
     */
    private ArrayList<String> pastQuotes = new ArrayList<>();
    /**
     * Theme for the options dialog; it starts light and loadDarkMode switches it, so loadDarkMode
     * must run before any dialog is built.
     */
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;
    private View linearDivider;
    private LinearLayout linearEmpty;

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        recyclerView = findViewById(R.id.recyclerView);
        linearEmpty = findViewById(R.id.linearEmpty);
        linearDivider = findViewById(R.id.linearDivider);
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyleSmall = R.style.DialogStyleSmallDark;
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            dialogStyleSmall = R.style.DialogStyleSmallLight;
        }
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true once the list has moved away from its top, so
                // the divider shows only while rows are scrolled under the header.
                if (recyclerView.canScrollVertically(-1)) {
                    linearDivider.setVisibility(View.VISIBLE);
                } else {
                    linearDivider.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }

    private void shareIntent(String text) {
        MixpanelManager.registerAction("Share Touched", "Quote", text);
        MixpanelManager.registerAction("Shared", "Quote", text);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        // The shared text is the quote, then the from string, a space, the app name, " app: " and
        // the share URL, with no separator between the quote and the from string.
        share.putExtra(Intent.EXTRA_TEXT, text + getString(R.string.from) + " " + getString(R.string.app_name) + " app: " + getString(R.string.share_url));
        // The chooser asks the user to pick a target app each time instead of using a default
        // handler.
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide pair replaces the default exit animation, the same pair
        // the close button uses.
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_quotes);
        MixpanelManager.registerAction("History View", null, null);
        bindUI();
        setListeners();
        // setTheme tints the close icon dark and loadDarkMode runs after it, so in dark mode the
        // white tint replaces the dark one; swapping these calls would leave a dark icon on a dark
        // screen.
        setTheme();
        updateData();
        loadDarkMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onQuoteClick(int position) {
        // The home screen is switched to the past-quotes category and the custom mix is cleared
        // before that screen is opened.
        CategoryManager.setCategorySelected(getString(R.string.past_quotes_category_id));
        CategoryManager.clearCategoriesOwnMix();

        Intent openApp = new Intent(this, QuotesHomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing QuotesHomeActivity in the task comes forward,
        // the activities above it are removed, and it receives this intent through onNewIntent
        // instead of being recreated.
        openApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openApp.putExtra("quote_selected", pastQuotes.get(position));
        startActivity(openApp);
    }

    @Override
    public void onQuoteLongClick(int position) {
        showPastQuotesDialog(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showPastQuotesDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyleSmall);
        // The index follows the order of options_list_past_quotes: 0 opens CollectionsActivity
        // with the quote, 1 adds it to favourites and 2 shares it; any other index does nothing.
        builder.setItems(R.array.options_list_past_quotes, (dialog, which) -> {
            switch (which) {
                case 0:
                    Intent intent = new Intent(this, CollectionsActivity.class);
                    intent.putExtra("extra_quote", pastQuotes.get(position));
                    startActivity(intent);
                    break;
                case 1:
                    FavoritesManager.addFavorite(pastQuotes.get(position));
                    break;
                case 2:
                    // The stored string is resolved to a Quote, and the author goes on a second
                    // line only when it is non-null and non-empty.
                    Quote quote = QuotesManager.getQuote(1, pastQuotes.get(position), true);
                    if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
                        shareIntent(quote.getText() + "\n" + quote.getAuthor());
                    } else {
                        shareIntent(quote.getText());
                    }
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * The adapter is built with the current list, then receives the freshly loaded list through
     * setQuotesItems. Reassigning pastQuotes alone would not update the adapter.
     */
    public void updateData() {
        pastQuotesListAdapter = new PastQuotesListAdapter(pastQuotes, this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pastQuotesListAdapter);

        pastQuotes = PastQuotesManager.getPastQuotes();
        // Reverses the list returned by the manager in place, so rows appear in the opposite of
        // the stored order.
        Collections.reverse(pastQuotes);
        // An empty history hides the list and shows the empty-state view instead.
        if (pastQuotes.isEmpty()) {
            linearEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (pastQuotesListAdapter != null) {
            pastQuotesListAdapter.setQuotesItems(pastQuotes);
        }
    }
}
