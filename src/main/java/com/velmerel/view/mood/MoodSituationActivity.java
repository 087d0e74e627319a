package com.velmerel.view.mood;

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
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.MoodManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Mood;
import com.velmerel.model.MoodJson;
import com.velmerel.utils.Constants;
import com.velmerel.view.premium.PremiumActivity;

import java.util.ArrayList;

/**
 * Lists the moods of mood.json. Picking one keeps it in the mood history and makes its categories
 * the feed's selection (the category itself when it is one, an own mix when there are several),
 * then returns RESULT_OK with "mood_category" true. Free users get only the free categories of a
 * mood; a mood with paid categories alone opens the premium screen.
 */
public class MoodSituationActivity extends BaseActivity {

    private static final int PREMIUM_PURCHASED = 3;

    private ImageView ivClose;
    private TextView txtTitle;
    private ListView listMoods;
    private ArrayList<Mood> moods = new ArrayList<>();
    /**
     * The mood that sent the user to the premium screen, applied when the purchase comes back.
     */
    private Mood pendingMood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_situation);

        MixpanelManager.registerAction(MixpanelManager.ACTION_MOOD_SITUATION_VIEW, null, null);

        bindUI();
        setListeners();
        loadData();
        loadDarkMode();
    }

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        txtTitle = findViewById(R.id.txtTitle);
        listMoods = findViewById(R.id.listMoods);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
        listMoods.setOnItemClickListener((parent, view, position, id) -> onMoodClick(moods.get(position)));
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
        // getMoodsInformation gives null when mood.json can't be read: the list stays empty.
        MoodJson moodJson = AppDataManager.getMoodsInformation(this);
        if (moodJson != null) {
            moods = moodJson.getMoods();
        }
        ArrayList<String> names = new ArrayList<>();
        for (Mood mood : moods) {
            names.add(mood.getName());
        }
        listMoods.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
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
    }

    /**
     * The mood's categories as information.json has them, in its order; ids it doesn't know are
     * left out, and paid categories too unless withPaid.
     */
    private ArrayList<Category> getMoodCategories(Mood mood, boolean withPaid) {
        ArrayList<Category> moodCategories = new ArrayList<>();
        if (mood.getCategoriesId() == null) {
            return moodCategories;
        }
        for (Category category : AppDataManager.getInformation(this).getCategories()) {
            if (mood.getCategoriesId().contains(category.getId()) && !moodCategories.contains(category)
                    && (withPaid || category.isFree())) {
                moodCategories.add(category);
            }
        }
        return moodCategories;
    }

    private void onMoodClick(Mood mood) {
        ArrayList<Category> moodCategories = getMoodCategories(mood, SettingsManager.isPremium());
        if (!moodCategories.isEmpty()) {
            selectMood(mood, moodCategories);
        } else if (!getMoodCategories(mood, true).isEmpty()) {
            pendingMood = mood;
            Intent intent = new Intent(this, PremiumActivity.class);
            intent.putExtra("origin", "Mood");
            startActivityForResult(intent, PREMIUM_PURCHASED);
        }
    }

    private void selectMood(Mood mood, ArrayList<Category> moodCategories) {
        MixpanelManager.registerAction(MixpanelManager.ACTION_SELECTED_MOOD_CATEGORY, "Mood", mood.getName());

        // The history holds each mood once, the latest pick last.
        MoodManager.removeMood(mood);
        MoodManager.saveMoodHistory(mood);
        MoodManager.setSelectedMoodCategories(moodCategories);

        // Home reads the selection the way the categories screens leave it: one category id, or
        // an own mix with no category id.
        CategoryManager.clearCategoriesOwnMix();
        if (moodCategories.size() == 1) {
            CategoryManager.setCategorySelected(moodCategories.get(0).getId());
        } else {
            for (Category category : moodCategories) {
                CategoryManager.addCategoryOwnMix(category);
            }
            CategoryManager.setCategorySelected(null);
        }

        Intent data = new Intent();
        data.putExtra(Constants.EXTRA_MOOD_CATEGORY, true);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREMIUM_PURCHASED && resultCode == RESULT_OK && pendingMood != null) {
            selectMood(pendingMood, getMoodCategories(pendingMood, true));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }
}
