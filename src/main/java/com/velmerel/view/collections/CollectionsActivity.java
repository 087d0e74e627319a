/*
 * Shows the user's collections from CollectionsManager and lets them create, delete and open them,
 * in one of three modes set by the launching Intent. With EXTRA_QUOTE, tapping a collection or
 * saving a new one adds that quote and closes the screen. With an EXTRA_FROM other than
 * "fromMenu", tapping a non-empty collection selects it as the current category and goes to
 * QuotesHomeActivity; otherwise the tap opens CollectionsQuotesActivity. Creating is premium-only:
 * updateData picks the create or unlock button from SettingsManager.isPremium, and a return from
 * either started screen re-runs updateData. The collections field is the shared list that row
 * positions index into.
 */
package com.velmerel.view.collections;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Collection;
import com.velmerel.utils.Constants;
import com.velmerel.view.collections.adapters.CollectionsListAdapter;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Row taps and long presses arrive from the list adapter as positions into the collections field.
 */
public class CollectionsActivity extends BaseActivity implements CollectionsListAdapter.Callback {

    /**
     * Request codes for the detail screen and the premium screen; onActivityResult does not check
     * them and refreshes for any result.
     */
    public static final int COLLECTIONS = 1;
    public static final int PREMIUM_PURCHASED = 2;

    /**
     * Intent keys that CollectionsQuotesActivity also reads and writes.
     */
    public static final String EXTRA_QUOTE = "extra_quote";
    public static final String EXTRA_COLLECTION = "extra_collection";

    private ImageView ivClose;
    private TextView txtAdd;
    private LinearLayout  linearEmpty;
    private RecyclerView recyclerView;

    private View linearDivider;

    /**
     * Replaced by updateData with the manager's list; onCollectionClick and the options dialog
     * index it by row position, so it must match what the adapter shows.
     */
    private ArrayList<Collection> collections = new ArrayList<>();
    private Button btnCreateCollection;
    private Button btnCUnlockCollection;
    private AppCompatDialog addCollectionDialog;
    private CollectionsListAdapter collectionsListAdapter;

    /**
     * Light-mode defaults; loadDarkMode sets the final styles during onCreate, before the user can
     * open any dialog.
     */
    private int dialogStyle = R.style.DialogStyleLight;
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;

    // Add to collection management
    private String quoteAdd = null;
    /**
     * Any other value enables the open-as-category branch in onCollectionClick.
     */
    private String from = "fromMenu";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation applies to the finish the back press starts.
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    public void onCollectionClick(int position) {
        // Branch order matters: a pending quote wins over everything. A non-empty collection is
        // opened as a category only when the screen was not launched from the menu, and an empty
        // one always opens its detail screen.
        Collection collection = collections.get(position);
        if (quoteAdd != null) {
            // Add the pending quote to this collection
            collection.getQuotes().add(quoteAdd);
            MixpanelManager.registerActionMixpanel("Added to Collection", quoteAdd, null, null, collection.getName());
            CollectionsManager.updateCollection(collection);
            finish();
        } else if (!collection.getQuotes().isEmpty() && !from.equals("fromMenu")) {
            // Save category
            CategoryManager.setCategorySelected("collection_" + collection.getName());
            CategoryManager.clearCategoriesOwnMix();
            // Open category
            Intent intent = new Intent(CollectionsActivity.this, QuotesHomeActivity.class);
            // Clear top with single top reuses a QuotesHomeActivity already in the task and closes
            // the screens above it, this one included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            // open collection view
            Intent intent = new Intent(CollectionsActivity.this, CollectionsQuotesActivity.class);
            intent.putExtra(EXTRA_COLLECTION, collection);
            // Started for a result so onActivityResult reloads the list after renames or removals
            // made there.
            startActivityForResult(intent, COLLECTIONS);
        }
    }

    @Override
    public void onCollectionLongClick(int position) {
        showOptionsDialog(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        MixpanelManager.registerAction("Collections View", null, null);

        // A pending quote switches the screen into add-to-collection mode.
        if (this.getIntent().hasExtra(EXTRA_QUOTE)) {
            quoteAdd = this.getIntent().getStringExtra(EXTRA_QUOTE);
        }
        if (this.getIntent().hasExtra(Constants.EXTRA_FROM)) {
            from = this.getIntent().getStringExtra(Constants.EXTRA_FROM);
        }

        // Views are bound before listeners and data use them; loadDarkMode runs after setTheme so
        // its white icon tint replaces the default one in dark mode.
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

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        recyclerView = findViewById(R.id.recyclerView);
        linearEmpty = findViewById(R.id.linearEmpty);
        btnCreateCollection = findViewById(R.id.btnCreateCollection);
        txtAdd = findViewById(R.id.txtAdd);
        linearDivider = findViewById(R.id.linearDivider);

        btnCUnlockCollection = findViewById(R.id.btnCUnlockCollection);
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyle = R.style.DialogStyleDark;
            dialogStyleSmall = R.style.DialogStyleSmallDark;
            // Only dark mode changes the icon tint here; the light tint comes from setTheme.
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            dialogStyle = R.style.DialogStyleLight;
            dialogStyleSmall = R.style.DialogStyleSmallLight;
        }
    }

    private void openPremium() {
        Intent intent = new Intent(CollectionsActivity.this, PremiumActivity.class);
        // The premium screen is told it was opened from here; on return updateData re-checks
        // premium and swaps the buttons.
        intent.putExtra("origin", "Collections");
        startActivityForResult(intent, PREMIUM_PURCHASED);
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
        // This button is only visible to premium users, so it skips the premium check that txtAdd
        // makes.
        btnCreateCollection.setOnClickListener(view -> {
            showAddCollectionDialog();
        });
        txtAdd.setOnClickListener(view -> {
            if (SettingsManager.isPremium()) {
                showAddCollectionDialog();
            } else {
                openPremium();
            }
        });

        btnCUnlockCollection.setOnClickListener(view -> {
            openPremium();
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A direction of -1 asks whether the list can scroll up, so the divider shows
                // whenever the list is away from its top.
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

    /**
     * Only the first option, delete, is handled; any other choice just closes the dialog.
     */
    public void showOptionsDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyleSmall);

        builder.setItems(R.array.options_list_collection, (dialog, which) -> {
            if (which == 0) {
                // Is collection used?
                if (CollectionsManager.isCollectionUsed(collections.get(position).getId())) {
                    Toast.makeText(CollectionsActivity.this, getString(R.string.delete_using_collection), Toast.LENGTH_SHORT).show();
                } else {
                    CollectionsManager.removeCollection(collections.get(position));
                }
                updateData();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAddCollectionDialog() {
        // A new dialog is built on every call, with the style chosen by loadDarkMode.
        addCollectionDialog = new AppCompatDialog(this, dialogStyle);
        addCollectionDialog.setContentView(R.layout.dialog_add_collection);
        addCollectionDialog.setCanceledOnTouchOutside(true);
        addCollectionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button btnSave = addCollectionDialog.findViewById(R.id.btnSave);
        EditText editCollection = addCollectionDialog.findViewById(R.id.editCollection);
        TextView txtCancel = addCollectionDialog.findViewById(R.id.cancel);
        LinearLayout linearCollection = addCollectionDialog.findViewById(R.id.linearCollection);
        LinearLayout linearDialog = addCollectionDialog.findViewById(R.id.linearDialog);

        // In dark mode the backgrounds and text colours are replaced; otherwise the layout's own
        // look stays.
        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
            linearCollection.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            editCollection.setTextColor(getResources().getColor(android.R.color.white));
            editCollection.setHintTextColor(getResources().getColor(android.R.color.white));
        }

        editCollection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editCollection.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Showing the keyboard is posted so it runs after the focus change has been handled; the
        // requestFocus call below triggers it when the dialog opens.
        editCollection.setOnFocusChangeListener((v, hasFocus) -> {
            editCollection.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editCollection, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        });
        editCollection.requestFocus();
        addCollectionDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        btnSave.setOnClickListener(v -> {
            String name = editCollection.getText().toString();
            // Each new collection gets a random UUID id and the default name from resources; a
            // non-empty typed name replaces it, so an empty field saves under the default name.
            Collection collection = new Collection(UUID.randomUUID().toString(), getString(R.string.new_collection_default_name), new ArrayList<>());
            if (!name.isEmpty()) {
                collection.setName(name);
            }
            // In add-to-collection mode the pending quote goes into the new collection before it
            // is saved, and the screen finishes once the dialog is dismissed.
            if (quoteAdd != null) {
                collection.getQuotes().add(quoteAdd);
                MixpanelManager.registerActionMixpanel("Added to Collection", quoteAdd, null, null, collection.getName());
            }
            MixpanelManager.registerAction("Created Collection", null, null);
            CollectionsManager.addCollection(collection);
            updateData();

            addCollectionDialog.dismiss();
            if (quoteAdd != null) {
                finish();
            }
        });

        txtCancel.setOnClickListener(v -> {
           addCollectionDialog.dismiss();
        });

        // Skips showing if the dialog is already shown or the activity is finishing, so no window
        // is added to a closing activity.
        if (!addCollectionDialog.isShowing() && !isFinishing()) {
            addCollectionDialog.show();
        }
    }

    public void updateData() {
        // Premium users see the create button; others see the unlock button, which opens the
        // premium screen.
        if (SettingsManager.isPremium()) {
            btnCreateCollection.setVisibility(View.VISIBLE);
            btnCUnlockCollection.setVisibility(View.GONE);
        } else {
            btnCreateCollection.setVisibility(View.GONE);
            btnCUnlockCollection.setVisibility(View.VISIBLE);
        }
        // A new adapter and layout manager are set on every refresh; the adapter is first built on
        // the previous list and then given the freshly loaded one below.
        collectionsListAdapter = new CollectionsListAdapter(collections, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(collectionsListAdapter);

        collections = CollectionsManager.getCollections();
        // An empty result shows the empty view in place of the list.
        if (collections.isEmpty()) {
            linearEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (collectionsListAdapter != null) {
            collectionsListAdapter.setCollections(collections);
        }
    }
}
