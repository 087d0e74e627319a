/*
 * Builds a tappable list whose rows map by position to the Category or Collection objects in
 * items, filled once in onCreate. A tap routes by the entry's type: a locked category goes to the
 * paywall, and anything else goes to a length dialog. The dialog prepares one PracticeActivity
 * intent carrying either the category id or the collection. Whichever length button is pressed
 * adds the practice type to that intent, starts it and closes the dialog. A paywall purchase
 * changes only this screen's result; the list is not rebuilt.
 */
package com.velmerel.view.practice;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

/**
 * Lists the categories and the collections that have quotes. A pick opens the same practice
 * dialog as home and starts PracticeActivity with the practice_* extras. Paid categories send a
 * free user to the premium screen; a purchase there is passed back as RESULT_OK when this screen
 * closes, as the More screen expects from its PREMIUM_PURCHASED request.
 */
public class PracticeCategoriesActivity extends BaseActivity {

    /**
     * Request code for the paywall; onActivityResult acts only on results that carry it.
     */
    private static final int PREMIUM_PURCHASED = 3;

    private ImageView ivClose;
    private TextView txtTitle;
    private ListView listPractice;
    /**
     * Category or Collection entries, in the order shown.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_categories);

        MixpanelManager.registerAction("Practice Categories View", null, null);

        bindUI();
        setListeners();
        loadData();
        loadDarkMode();
    }

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        txtTitle = findViewById(R.id.txtTitle);
        listPractice = findViewById(R.id.listPractice);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
        // The position indexes items directly. This holds because loadData adds to items and
        // titles in lockstep, and the adapter shows titles.
        listPractice.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            findViewById(R.id.linearRoot).setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDarkMode));
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }

    /**
     * Empty favourites, own quotes and collections are left out: PracticeActivity needs at least
     * one quote.
     */
    private void loadData() {
        // Clearing keeps a second call from duplicating entries; titles is built fresh and the
        // adapter is replaced below.
        items.clear();
        ArrayList<String> titles = new ArrayList<>();
        for (Category category : AppDataManager.getInformation(this).getCategories()) {
            // The favourites category's id carries the language-files suffix after the favourites
            // string, while own quotes use the bare string. No other category is ever counted as
            // empty here.
            boolean empty = (category.getId().equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())
                    && FavoritesManager.getFavorites().isEmpty())
                    || (category.getId().equals(getString(R.string.own_quotes_category))
                    && OwnQuotesManager.getOwnQuotes().isEmpty());
            // contains skips an entry equal to one already added, so the first occurrence keeps
            // its place.
            if (!empty && !items.contains(category)) {
                items.add(category);
                titles.add(category.getTitle());
            }
        }
        // Collections come after every category, in CollectionsManager's order, and one without
        // quotes is left out.
        for (Collection collection : CollectionsManager.getCollections()) {
            if (!collection.getQuotes().isEmpty()) {
                items.add(collection);
                titles.add(collection.getName());
            }
        }
        listPractice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates or reuses simple_list_item_1, whose root is a TextView,
                // so the cast holds. In light mode the row keeps that layout's default colour.
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (SettingsManager.isDarkMode()) {
                    row.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                return row;
            }
        });
    }

    private void onItemClick(Object item) {
        if (item instanceof Category) {
            Category category = (Category) item;
            // A free category, or any category for a premium user, goes straight to the dialog.
            // isPremium is read on each tap, so after a purchase the same row opens the dialog.
            if (!category.isFree() && !SettingsManager.isPremium()) {
                Intent intent = new Intent(this, PremiumActivity.class);
                intent.putExtra("origin", "Practice");
                // The category id goes to the paywall, which records it as the purchase's origin
                // category.
                intent.putExtra("extra_category", category.getId());
                startActivityForResult(intent, PREMIUM_PURCHASED);
            } else {
                showPracticeDialog(category, null);
            }
        } else {
            // Anything in items that is not a Category is a Collection, as loadData adds no other
            // type; collections have no paid gate.
            showPracticeDialog(null, (Collection) item);
        }
    }

    /**
     * The dialog of home's practice button: one of three lengths, for the category or the
     * collection given (the other is null).
     */
    private void showPracticeDialog(Category category, Collection collection) {
        MixpanelManager.registerAction("Practice View", null, null);
        AppCompatDialog practiceDialog = new AppCompatDialog(this,
                SettingsManager.isDarkMode() ? R.style.DialogStyleDark : R.style.DialogStyleLight);
        practiceDialog.setContentView(R.layout.dialog_practice);
        practiceDialog.setCanceledOnTouchOutside(true);
        TextView txtCategory = practiceDialog.findViewById(R.id.txtCategory);
        TextView btnCancel = practiceDialog.findViewById(R.id.cancel);
        Button btnQuick = practiceDialog.findViewById(R.id.btnQuick);
        Button btnRegular = practiceDialog.findViewById(R.id.btnRegular);
        Button btnExpert = practiceDialog.findViewById(R.id.btnExpert);
        LinearLayout linearDialog = practiceDialog.findViewById(R.id.linearDialog);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        // Setting the window layout after setContentView widens the dialog to full width, while
        // its height follows the content.
        practiceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // One intent is shared by the three length buttons; startPractice writes PRACTICE_TYPE on
        // it just before starting, overwriting any type an earlier call set.
        Intent intent = new Intent(this, PracticeActivity.class);
        // With a collection, the Collection object itself travels as the extra; with a category,
        // only its id does.
        if (collection != null) {
            txtCategory.setText(collection.getName());
            intent.putExtra(QuotesHomeActivity.PRACTICE_COLLECTION, collection);
        } else {
            txtCategory.setText(category.getTitle());
            intent.putExtra(QuotesHomeActivity.PRACTICE_CATEGORY, category.getId());
        }
        btnQuick.setOnClickListener(v -> startPractice(practiceDialog, intent, QuotesHomeActivity.PRACTICE_QUICK));
        btnRegular.setOnClickListener(v -> startPractice(practiceDialog, intent, QuotesHomeActivity.PRACTICE_REGULAR));
        btnExpert.setOnClickListener(v -> startPractice(practiceDialog, intent, QuotesHomeActivity.PRACTICE_EXPERT));
        btnCancel.setOnClickListener(v -> practiceDialog.dismiss());
        // The dialog is not shown while the activity is finishing, since its window is on its way
        // out.
        if (!isFinishing()) {
            practiceDialog.show();
        }
    }

    private void startPractice(AppCompatDialog practiceDialog, Intent intent, int practiceType) {
        // The type is written into the shared intent before PracticeActivity starts, and the
        // dialog is dismissed only afterwards.
        intent.putExtra(QuotesHomeActivity.PRACTICE_TYPE, practiceType);
        startActivity(intent);
        practiceDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setResult only records the result, which reaches the caller when this screen later
        // closes. A cancelled or failed purchase leaves the result as it was.
        if (requestCode == PREMIUM_PURCHASED && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }
}
