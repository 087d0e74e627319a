/*
 * Onboarding screen where the user picks topic tags from a two-column grid. onCreate binds the
 * views, sets the background from the dark mode setting, hides the decorative images, and loadData
 * attaches the adapter before filling the tags list from AppDataManager. Tapping a tag toggles its
 * selected flag through tagClicked. Continue saves the selected tags through SettingsManager, logs
 * their names to Mixpanel and moves on to the quotes home for premium users or to the trial screen
 * otherwise.
 */
package com.velmerel.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Tag;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.tags.adapter.TagsBigAdapter;

import java.util.ArrayList;

public class OnBoardingTagsActivity extends BaseActivity
        implements TagsBigAdapter.TagClickListener {

    // UI
    private ImageView imgWave;
    private ImageView imgBgOnboarding;
    private ImageView imgOnboardingTags;
    private LinearLayout linearOnboardingTags;
    private TextView txtTitle;
    private RecyclerView listTags;
    private Button btnContinue;

    /**
     * The adapter receives this list in its constructor, and loadTags and tagClicked change it and
     * then call updateItems; the selection lives in the Tag objects themselves.
     */
    private ArrayList<Tag> tags = new ArrayList<>();
    private TagsBigAdapter tagsAdapter;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_onboarding_tags);

        MixpanelManager.registerAction("Onboarding - Tags", null, null);

        bindUi();
        setListeners();
        loadDarkMode();
        // Runs after loadDarkMode, so the wave image chosen there stays hidden.
        loadUiApp();
        loadData();

        // Animations
        txtTitle.animate().setDuration(800).setStartDelay(500).alpha(1);
        listTags.animate().setDuration(600).setStartDelay(1400).alpha(1);
        btnContinue.animate().setDuration(600).setStartDelay(2000).alpha(1);
    }

    private void bindUi() {
        btnContinue = findViewById(R.id.btnContinue);
        txtTitle = findViewById(R.id.txtTitle);
        listTags = findViewById(R.id.listTags);
        linearOnboardingTags = findViewById(R.id.linearOnboardingTags);
        imgWave = findViewById(R.id.imgWave);
        imgBgOnboarding = findViewById(R.id.imgBgOnboarding);
        imgOnboardingTags = findViewById(R.id.imgOnboardingTags);
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            linearOnboardingTags.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            imgWave.setImageResource(R.drawable.img_blackwave);
        } else {
            linearOnboardingTags.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            imgWave.setImageResource(R.drawable.img_whitewave);
        }
    }

    private void loadData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        listTags.setLayoutManager(layoutManager);
        listTags.setNestedScrollingEnabled(false);

        // The list is still empty when the adapter is built; loadTags fills it right after.
        tagsAdapter = new TagsBigAdapter(tags, this, false, this);
        listTags.setAdapter(tagsAdapter);
        loadTags();
    }

    private void loadTags() {
        // addAll appends, so calling this more than once would duplicate the tags; onCreate
        // reaches it only once, through loadData.
        tags.addAll(AppDataManager.getTags(this));

        // The check always passes on the onCreate path, because loadData assigns the adapter just
        // before.
        if (tagsAdapter != null)
            tagsAdapter.updateItems(tags);
    }

    private void loadUiApp() {
        imgWave.setVisibility(View.GONE);
        imgBgOnboarding.setVisibility(View.GONE);
    }

    private void saveSelectedTags() {
        ArrayList<Tag> tagsTemp = new ArrayList<>();
        // With nothing selected, an empty list is stored.
        for (Tag tag : tags) {
            if (tag.isSelected()) {
                tagsTemp.add(tag);
            }
        }
        SettingsManager.setSelectedTags(tagsTemp);
    }

    private void sendTagsMixPanel() {
        String selectedTags = "";
        for (Tag tag : tags) {
            if (tag.isSelected()) {
                // A comma goes before every name except the first, so selecting "A" and then "B"
                // gives "A,B", and no selection logs an empty string.
                selectedTags += (selectedTags.isEmpty() ? "" : ",") + tag.getName();
            }
        }
        MixpanelManager.registerAction("Follow Tags", "Results", selectedTags);
    }

    private void setListeners() {
        btnContinue.setOnClickListener(v -> {
            // Selection is read when Continue is clicked, so it includes every toggle made until
            // then.
            saveSelectedTags();
            sendTagsMixPanel();

            Intent intent;
            if (SettingsManager.isPremium()) {
                SettingsManager.setFirstTimeApp(false);
                intent = new Intent(this, QuotesHomeActivity.class);
            } else {
                intent = new Intent(this, OnBoardingTrialActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            finish();
        });
    }

    @Override
    public void tagClicked(View view, int position) {
        // The position from the adapter indexes directly into tags; each tap flips that tag's flag
        // and refreshes the whole list.
        tags.get(position).changeSelected();
        tagsAdapter.updateItems(tags);
    }
}
