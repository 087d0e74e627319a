/*
 * Lets the user choose which categories make up their own mix. On create it reads the stored mix
 * and marks matching categories in the app's Information data, or the first category if nothing is
 * stored. It then builds a flat list of section headers, each followed by its categories, for the
 * adapter. Taps toggle one category or select the usable categories under a header, and a button
 * toggles all. Save replaces the stored mix with the selected categories and finishes with
 * RESULT_OK; close finishes without writing to CategoryManager.
 */
package com.velmerel.view.categories;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Information;
import com.velmerel.model.Section;
import com.velmerel.view.categories.adapters.CategoriesOwnMixAdapter;
import com.velmerel.view.favorites.FavoritesActivity;
import com.velmerel.view.menu.YourOwnEmptyActivity;

import java.util.ArrayList;

public class CategoriesOwnMixActivity extends BaseActivity implements CategoriesOwnMixAdapter.RecyclerViewClickListener {

    private ImageView ivClose;
    private RecyclerView listCategories;
    private TextView txtSelectAll;
    private TextView txtSave;
    private CategoriesOwnMixAdapter categoriesOwnMixAdapter;
    private Information information;
    /**
     * Mixed list of Section and Category objects. One Category instance can appear under several
     * sections, so selection updates match entries by id across the whole list.
     */
    private ArrayList<Object> categoriesList = new ArrayList<>();
    /**
     * True while the button offers "select all"; flipped after each press.
     */
    private boolean showSelectAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_own_mix);

        MixpanelManager.registerAction("Categories View", null, null);

        // bindUi must run first, since the later steps use the views. loadData creates the adapter
        // that selectAllCategories notifies.
        bindUi();
        setListeners();
        loadDarkMode();
        loadData();

    }

    private void bindUi() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        listCategories = (RecyclerView) findViewById(R.id.recyclerView);
        txtSelectAll = (TextView) findViewById(R.id.txtSelectAll);
        txtSave = (TextView) findViewById(R.id.txtSave);
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> finish());
        txtSelectAll.setOnClickListener(view -> doActionSelectAllButton());
        txtSave.setOnClickListener(view -> updateSelectedCategoriesAndBack());
    }

    /**
     * Applies the current mode to every listed category, then swaps the label and the mode. Unlike
     * a section tap, this also selects empty favorites or own-quotes categories.
     */
    private void doActionSelectAllButton() {
        for (Object item : categoriesList) {
            if (item instanceof Category) {
                Category category = (Category) item;
                category.setOwnMixSelected(showSelectAll);
            }
        }
        if (showSelectAll) {
            txtSelectAll.setText(getString(R.string.unselect_all));
        } else {
            txtSelectAll.setText(getString(R.string.select_all));
        }
        showSelectAll = !showSelectAll;
        categoriesOwnMixAdapter.notifyDataSetChanged();
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }

    /**
     * The adapter is created before loadCategoriesSelected because selectAllCategories calls
     * notifyDataSetChanged on it. The adapter starts with the still-empty list, which is filled
     * afterwards.
     */
    private void loadData() {
        categoriesOwnMixAdapter = new CategoriesOwnMixAdapter(categoriesList, this, this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        listCategories.setLayoutManager(llm);
        listCategories.setAdapter(categoriesOwnMixAdapter);
        information = AppDataManager.getInformation(this);
        loadCategoriesSelected();
        loadSectionsAndCategories();
    }

    /**
     * Clears every flag, then sets the flag on each category whose id is in the stored mix. An
     * empty stored mix preselects the first category, which requires the category list to be
     * non-empty.
     */
    private void loadCategoriesSelected() {
        ArrayList<Category> categoriesOwnMix = CategoryManager.getCategoriesOwnMix();

        selectAllCategories(false);

        if (categoriesOwnMix.isEmpty()) {
            information.getCategories().get(0).setOwnMixSelected(true);
        } else {
            for (Category category : categoriesOwnMix) {
                for (Category infoCategory : information.getCategories()) {
                    if (category.getId().equals(infoCategory.getId())) {
                        infoCategory.setOwnMixSelected(true);
                    }
                }
            }

        }

    }

    /**
     * Each section in order is followed by every category whose id it lists, in category-list
     * order. The section named "Categories" gets no header, but its categories are still added.
     * Sections A [c2] and Categories [c1, c2] give A, c2, c1, c2. Categories listed in no section
     * are not shown, yet their flags still count on save. With no sections, all categories are
     * listed flat.
     */
    private void loadSectionsAndCategories() {
        ArrayList<Section> sections = information.getSections();
        ArrayList<Category> categories = information.getCategories();
        if (!sections.isEmpty()) {
            for (Section section : sections) {
                if (!section.getName().equals("Categories")) {
                    categoriesList.add(section);
                }
                for (Category category : categories) {
                    if (section.getCategoriesId().contains(category.getId())) {
                        categoriesList.add(category);
                    }
                }
            }
        } else {
            categoriesList.addAll(categories);
        }
        if (categoriesOwnMixAdapter != null) {
            categoriesOwnMixAdapter.updateItems(categoriesList);
        }
    }

    /**
     * Works on the Information categories, not the list. The list holds these same instances, so
     * the adapter sees the change.
     */
    private void selectAllCategories(boolean select) {
        for (Category category : information.getCategories()) {
            category.setOwnMixSelected(select);
        }
        categoriesOwnMixAdapter.notifyDataSetChanged();
    }

    /**
     * A category tap toggles its flag. Favorites (id is the favorites string plus the
     * language-files suffix) and own quotes are the exception when empty: they open their empty
     * screens and stay unchanged. Every list entry with the same id then gets the new value.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {

        if (categoriesList.get(position) instanceof Category) {
            Category categorySelected = (Category) categoriesList.get(position);

            if (categorySelected.getId().equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles()) && FavoritesManager.getFavorites().isEmpty()) {
                startActivity(new Intent(this, FavoritesActivity.class));
            } else if (categorySelected.getId().equals(getString(R.string.own_quotes_category)) && OwnQuotesManager.getOwnQuotes().isEmpty()) {
                startActivity(new Intent(this, YourOwnEmptyActivity.class));
            } else {
                boolean select;
                if (categorySelected.isOwnMixSelected()) {
                    select = false;
                    categorySelected.setOwnMixSelected(false);
                } else {
                    select = true;
                    categorySelected.setOwnMixSelected(true);
                }

                for (Object item : categoriesList) {
                    if (item instanceof Category) {
                        Category category = (Category) item;
                        if (category.getId().equals(categorySelected.getId())) {
                            category.setOwnMixSelected(select);
                        }
                    }
                }
                categoriesOwnMixAdapter.notifyDataSetChanged();
            }

        } else if (categoriesList.get(position) instanceof Section) {
            Section section = (Section) categoriesList.get(position);

            // Select every category that follows the clicked section header
            boolean find = false;
            // find turns on at each header whose name equals the tapped one and off at any other
            // header. Categories of the headerless Categories section sit right after the
            // preceding section's entries, so they are selected with it. Taps here only select and
            // never clear.
            for (Object item : categoriesList) {
                if (item instanceof Section) {
                    Section sectionItem = (Section) item;
                    if (sectionItem.getName().equals(section.getName())) {
                        find = true;
                    } else {
                        find = false;
                    }
                } else if (item instanceof Category) {
                    Category category = (Category) item;
                    // Empty favorites or empty own quotes stay unselected, as on a single tap.
                    boolean empty = (category.getId().equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles()) && FavoritesManager.getFavorites().isEmpty())
                            || (category.getId().equals(getString(R.string.own_quotes_category)) && OwnQuotesManager.getOwnQuotes().isEmpty());
                    if (find && !empty) {
                        category.setOwnMixSelected(true);
                    }
                }
            }
            categoriesOwnMixAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the stored mix from scratch in category-list order, so a category listed twice is
     * stored once. An empty selection stores an empty mix, which loadCategoriesSelected later
     * turns into a first-category-only selection.
     */
    private void updateSelectedCategoriesAndBack(){
        CategoryManager.clearCategoriesOwnMix();
        for(Category category : information.getCategories()){
            if(category.isOwnMixSelected()){
                CategoryManager.addCategoryOwnMix(category);
            }
        }
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

}
