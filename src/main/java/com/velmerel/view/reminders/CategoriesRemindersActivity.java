/*
 * Builds one checkable list from the information.json categories, deduplicated, followed by each
 * collection wrapped as a Category with the collection's id and name. List position i is
 * categories index i. After the adapter is set, the routine's stored categories are ticked by id.
 * finishOk rebuilds the routine's categories from the ticked rows in list order, saves the routine
 * through RoutinesManager and puts it in the result.
 */
package com.velmerel.view.reminders;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.model.Routine;

import java.util.ArrayList;

/**
 * Picks the categories a routine's reminders take their quotes from: the categories of
 * information.json and the collections (by collection id, as AlarmReceiver reads them). The
 * routine comes in and goes back as "extra_routine"; Save, close and back all store it and return
 * RESULT_OK. With nothing ticked the routine falls back to the general category.
 */
public class CategoriesRemindersActivity extends BaseActivity {

    private ImageView ivClose;
    private TextView txtTitle;
    private TextView txtSave;
    private ListView listCategories;

    /**
     * Read from the intent in onCreate before loadData, which dereferences it.
     */
    private Routine routine;
    /**
     * Entries in list order, so the adapter's positions and the checked-item indices both index
     * this list.
     */
    private final ArrayList<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_reminders);

        MixpanelManager.registerAction("Reminder Categories View", null, null);

        // The caller must pass the routine under EXTRA_ROUTINE.
        routine = (Routine) getIntent().getSerializableExtra(RoutinesActivity.EXTRA_ROUTINE);

        bindUI();
        setListeners();
        loadData();
        loadDarkMode();
    }

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        txtTitle = findViewById(R.id.txtTitle);
        txtSave = findViewById(R.id.txtSave);
        listCategories = findViewById(R.id.listCategories);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> finishOk());
        txtSave.setOnClickListener(v -> finishOk());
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

    private void loadData() {
        for (Category category : AppDataManager.getInformation(this).getCategories()) {
            // Only this pass over information.json skips entries equal to earlier ones;
            // collections are appended without that check.
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        for (Collection collection : CollectionsManager.getCollections()) {
            // The wrapper keeps the collection's id as the category id, so a ticked collection is
            // stored in the routine under that id.
            categories.add(new Category(collection.getId(), collection.getName()));
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Category category : categories) {
            titles.add(category.getTitle());
        }
        // simple_list_item_multiple_choice draws a check mark per row, while the ListView keeps
        // the checked state per position.
        listCategories.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (SettingsManager.isDarkMode()) {
                    row.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                return row;
            }
        });
        // The routine's categories are ticked, matched by id (a routine without categories shows
        // the general one).
        for (Category routineCategory : routine.getCategoriesRoutine()) {
            // Every entry whose id matches is ticked, so if an information.json category and a
            // collection shared an id, both would show as checked.
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId().equals(routineCategory.getId())) {
                    listCategories.setItemChecked(i, true);
                }
            }
        }
    }

    /**
     * Stores the ticked categories in the routine, keeping its active state, and hands it back.
     */
    private void finishOk() {
        // Clearing first makes the ticks replace the old set rather than add to it. Entries are
        // re-added in list order, not in the order they were ticked.
        routine.clearCategoriesRoutine();
        for (int i = 0; i < categories.size(); i++) {
            if (listCategories.isItemChecked(i)) {
                routine.addCategoriesRoutine(categories.get(i));
            }
        }
        // The event logs only the number of ticked entries, as a string such as "3".
        MixpanelManager.registerAction("Changed Reminder Categories", "Categories", routine.getCategoriesRoutine().size() + "");
        RoutinesManager.updateRoutine(routine, routine.isActive());

        Intent in = new Intent();
        // The caller receives the updated routine under the same key it passed it in.
        in.putExtra(RoutinesActivity.EXTRA_ROUTINE, routine);
        setResult(Activity.RESULT_OK, in);
        finish();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    public void onBackPressed() {
        // super is not called, because finishOk already saves, sets the result and finishes with
        // the same slide animation as close.
        finishOk();
    }
}
