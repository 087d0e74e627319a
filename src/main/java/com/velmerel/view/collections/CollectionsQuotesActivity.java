/*
 * Shows the quotes of one Collection passed as an extra under
 * CollectionsActivity.EXTRA_COLLECTION, with duplicates removed. It lets the user open, copy,
 * favourite, share or remove them and rename the collection. updateData rebuilds quotesCleared
 * from the collection, and every position the click handlers receive indexes that list. Removals
 * and renames change the local Collection object and then save it with
 * CollectionsManager.updateCollection; CollectionsActivity reloads its own list when this screen
 * returns. Taps hand the collection to QuotesHomeActivity as the selected category along with the
 * tapped quote.
 */
package com.velmerel.view.collections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Collection;
import com.velmerel.model.Quote;
import com.velmerel.view.past.PastQuotesListAdapter;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

/**
 * Row taps and long presses come from PastQuotesListAdapter as positions into quotesCleared.
 */
public class CollectionsQuotesActivity extends BaseActivity implements PastQuotesListAdapter.Callback {

    private ImageView ivClose;
    private TextView txtNameCollection;
    private View linearDivider;
    private LinearLayout  linearEmpty;
    private RecyclerView recyclerView;

    private PastQuotesListAdapter pastQuotesListAdapter;

    /**
     * The collection's quotes after QuotesManager.removeDuplicates; on removal this list is
     * written back, so duplicates stored in the collection are dropped at that point.
     */
    private ArrayList<String> quotesCleared = new ArrayList<>();

    // Edit collection
    private TextView txtEdit;
    /**
     * Each edit changes this object and then saves it through CollectionsManager.updateCollection.
     */
    private Collection collection;
    private AppCompatDialog editCollectionDialog;

    // Styles
    private int dialogStyle = R.style.DialogStyleLight;
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_quotes_list);

        // The launching Intent must carry this extra, because updateData and every handler read
        // the collection without a null check.
        collection = (Collection) getIntent().getSerializableExtra(CollectionsActivity.EXTRA_COLLECTION);

        MixpanelManager.registerAction("History View", null, null);

        bindUI();
        setListeners();
        setTheme();
        // updateData needs the views bound and the collection read above; loadDarkMode runs after
        // setTheme so its white icon tint wins in dark mode.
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

    @Override
    public void onQuoteClick(int position) {
        // The category is selected as "collection_" + name, the form home reads, and the tapped
        // quote is passed along so the home screen can show it.
        CategoryManager.setCategorySelected("collection_" + collection.getName());
        CategoryManager.clearCategoriesOwnMix();
        Intent intent = new Intent(CollectionsQuotesActivity.this, QuotesHomeActivity.class);
        // As in CollectionsActivity, an existing home screen is reused and the screens above it
        // are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("quote_selected", quotesCleared.get(position));
        startActivity(intent);
    }

    @Override
    public void onQuoteLongClick(int position) {
        showPastQuotesDialog(position);
    }

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        txtNameCollection = findViewById(R.id.txtNameCollection);
        recyclerView = findViewById(R.id.recyclerView);
        linearEmpty = findViewById(R.id.linearEmpty);
        linearDivider = findViewById(R.id.linearDivider);
        txtEdit = findViewById(R.id.txtEdit);
    }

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
        ivClose.setOnClickListener(view -> {
            finish();
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A direction of -1 checks upward scrolling, so the divider shows whenever the
                // list is away from its top.
                if (recyclerView.canScrollVertically(-1)) {
                    linearDivider.setVisibility(View.VISIBLE);
                } else {
                    linearDivider.setVisibility(View.GONE);
                }
            }
        });

        txtEdit.setOnClickListener(view -> showEditCollectionDialog());
    }

    private void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }

    private void shareIntent(String quote) {
        // Both events are logged before the chooser opens, whether or not the user finishes
        // sharing.
        MixpanelManager.registerAction("Share Touched", "Quote", quote);
        MixpanelManager.registerAction("Shared", "Quote", quote);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");

        // The shared text is the quote followed by the "from" string, the app name and the share
        // link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, quote + getString(R.string.from) + " " + getString(R.string.app_name) + " app: " + getString(R.string.share_url));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }

    public void showPastQuotesDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyleSmall);

        // Options by index: 0 adds the quote to another collection, 1 favourites it, 2 shares it,
        // 3 removes it from this collection.
        builder.setItems(R.array.options_list_quote_collection, (dialog, which) -> {
            switch (which) {
                case 0:
                    // CollectionsActivity in its add mode adds this quote to the collection the
                    // user taps and then closes, returning here.
                    Intent intent = new Intent(CollectionsQuotesActivity.this, CollectionsActivity.class);
                    intent.putExtra(CollectionsActivity.EXTRA_QUOTE, quotesCleared.get(position));
                    startActivity(intent);
                    break;
                case 1:
                    FavoritesManager.addFavorite(quotesCleared.get(position));
                    break;
                case 2:
                    // The quote is looked up again through QuotesManager; its author goes on a
                    // second line only when present and non-empty.
                    Quote quote = QuotesManager.getQuote(1, quotesCleared.get(position), true);
                    if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
                        shareIntent(quote.getText() + "\n" + quote.getAuthor());
                    } else {
                        shareIntent(quote.getText());
                    }
                    break;
                case 3:
                    // Is collection used?
                    if (CollectionsManager.isCollectionUsed(collection.getId()) && quotesCleared.size() == 1) {
                        Toast.makeText(CollectionsQuotesActivity.this, getString(R.string.empty_using_collection), Toast.LENGTH_SHORT).show();
                    } else {
                        // Removes by position from the deduplicated list, saves that list as the
                        // collection's quotes, then redraws.
                        quotesCleared.remove(position);
                        collection.setQuotes(quotesCleared);
                        CollectionsManager.updateCollection(collection);
                        updateData();
                    }
                    break;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showEditCollectionDialog() {
        // Reuses the add-collection layout, filled in below with the current name.
        editCollectionDialog = new AppCompatDialog(this, dialogStyle);
        editCollectionDialog.setContentView(R.layout.dialog_add_collection);
        editCollectionDialog.setCanceledOnTouchOutside(true);

        Button btnSave = editCollectionDialog.findViewById(R.id.btnSave);
        EditText editCollection = editCollectionDialog.findViewById(R.id.editCollection);
        TextView txtCancel = editCollectionDialog.findViewById(R.id.cancel);
        LinearLayout linearCollection = editCollectionDialog.findViewById(R.id.linearCollection);
        LinearLayout linearDialog = editCollectionDialog.findViewById(R.id.linearDialog);

        editCollection.setText(collection.getName());

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
            linearCollection.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            editCollection.setTextColor(getResources().getColor(android.R.color.white));
            editCollection.setHintTextColor(getResources().getColor(android.R.color.white));
        }

        editCollection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editCollection.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // As in CollectionsActivity, showing the keyboard is posted to run after the focus change,
        // and the requestFocus below triggers it.
        editCollection.setOnFocusChangeListener((v, hasFocus) -> {
            editCollection.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editCollection, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        });
        editCollection.requestFocus();
        editCollectionDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        btnSave.setOnClickListener(v -> {
            String name = editCollection.getText().toString();
            // An empty name is refused with a toast and the dialog stays open.
            if (!name.isEmpty()) {
                // A collection that home shows stays selected under its new name.
                if (CategoryManager.getCategorySelected().equals("collection_" + collection.getName()))
                    CategoryManager.setCategorySelected("collection_" + name);
                // The selected-category check above must run before this rename, since it compares
                // against the key built from the old name.
                collection.setName(name);
                CollectionsManager.updateCollection(collection);
                MixpanelManager.registerAction("Collection - Edit Name", null, null);
                updateData();
                editCollectionDialog.dismiss();
            } else {
                Toast.makeText(CollectionsQuotesActivity.this, getString(R.string.add_a_name), Toast.LENGTH_SHORT).show();
            }
        });

        txtCancel.setOnClickListener(v -> {
            editCollectionDialog.dismiss();
        });

        // Shows only if not already shown and the activity is not finishing.
        if (!editCollectionDialog.isShowing() && !isFinishing()) {
            editCollectionDialog.show();
        }
    }

    public void updateData() {
        // The header, list and empty view are all rebuilt from the collection, so calling this
        // after each edit shows the saved state.
        txtNameCollection.setText(collection.getName());
        quotesCleared = collection.getQuotes();
        // Duplicates are collapsed before display, so row positions refer to the deduplicated
        // list.
        quotesCleared = QuotesManager.removeDuplicates(quotesCleared);
        // A new adapter and layout manager are set on every refresh.
        pastQuotesListAdapter = new PastQuotesListAdapter(quotesCleared, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(pastQuotesListAdapter);

        // An empty collection shows the empty view in place of the list.
        if (quotesCleared.isEmpty()) {
            linearEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (pastQuotesListAdapter != null) {
            pastQuotesListAdapter.setQuotesItems(quotesCleared);
        }
    }
}
