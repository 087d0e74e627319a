/*
 * Runs the onboarding step where the user picks a vocabulary level from three buttons. onCreate
 * binds the views, wires the buttons, themes the background, fades the widgets in and then fills
 * `tags` from AppDataManager. Each button marks one tag by its position in that list, saves the
 * selected tags to SettingsManager and moves on. Premium users go straight to QuotesHomeActivity;
 * everyone else goes to OnBoardingTrialActivity.
 */
package com.velmerel.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Tag;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

public class OnBoardingTagsVocabularyActivity extends BaseActivity {

    //Widgets
    private Button
            btnContinue,
            btnBeginner,
            btnIntermediate,
            btnAdvanced;

    private LinearLayout linearOnboardingTags;

    private TextView txtTitle;

    /**
     * The three button handlers read indexes 0, 1 and 2, so this list needs at least three entries
     * or `get` throws IndexOutOfBoundsException.
     */
    private ArrayList<Tag> tags = new ArrayList<Tag>();

    /***************************************************************************************
     *      Overrides                                                                      *
     ***************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen();

        setContentView(R.layout.activity_onboarding_tags_vocabulary);

        MixpanelManager.registerAction("Onboarding - Tags", null, null);

        bindUi();

        setListeners();

        loadDarkMode();

        // The title fades in from 500 ms to 1300 ms, and the three buttons start together 100 ms
        // later at 1400 ms.
        txtTitle.animate().setDuration(800).setStartDelay(500).alpha(1.0f);

        btnBeginner.animate().setDuration(800).setStartDelay(1400).alpha(1.0f);
        btnIntermediate.animate().setDuration(800).setStartDelay(1400).alpha(1.0f);
        btnAdvanced.animate().setDuration(800).setStartDelay(1400).alpha(1.0f);

        // Loaded after the listeners are set; this is fine because clicks are handled on the main
        // thread only after onCreate returns.
        tags.addAll(AppDataManager.getTags(this));
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /***************************************************************************************
     *      Util                                                                           *
     ***************************************************************************************/
    private void bindUi() {
        btnContinue         = findViewById(R.id.btnContinue);
        txtTitle            = findViewById(R.id.txtTitle);
        linearOnboardingTags= findViewById(R.id.linearOnboardingTags);
        btnBeginner         = findViewById(R.id.btnBeginner);
        btnIntermediate     = findViewById(R.id.btnIntermediate);
        btnAdvanced         = findViewById(R.id.btnAdvanced);
    }

    private void setListeners() {

        btnBeginner.setOnClickListener(view -> {
            // The button is tied to a tag only by list position, so the order
            // AppDataManager.getTags returns decides which tag each level selects. The tags are
            // saved before navigating because goNextSection finishes this activity.
            tags.get(0).changeSelected();
            saveSelectedTags();
            goNextSection();
        });

        btnIntermediate.setOnClickListener(view -> {
            tags.get(1).changeSelected();
            saveSelectedTags();
            goNextSection();
        });

        btnAdvanced.setOnClickListener(view -> {
            tags.get(2).changeSelected();
            saveSelectedTags();
            goNextSection();
        });

    }

    /**
     * Only the premium branch clears the first-time flag here; the trial screen clears it itself
     * in its own onCreate.
     */
    private void goNextSection() {

        sendTagsMixPanel();

        if (SettingsManager.isPremium()){

            SettingsManager.setFirstTimeApp(false);

            Intent homeActivity = new Intent(this, QuotesHomeActivity.class);
            startActivity(homeActivity);

        }else{
            Intent onBoardingTrialActivity = new Intent(OnBoardingTagsVocabularyActivity.this, OnBoardingTrialActivity.class);
            startActivity(onBoardingTrialActivity);
        }

        // The slide transition is applied right after startActivity, and finish removes this
        // screen so Back cannot return to it.
        overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        finish();
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()){
            linearOnboardingTags.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }else{
            linearOnboardingTags.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Passes only the tags whose isSelected is true; if none are selected, an empty list is saved.
     */
    private void saveSelectedTags() {

        ArrayList<Tag> selectedTags = new ArrayList<>();

        for (Tag tag: tags) {
            if (tag.isSelected()){
                selectedTags.add(tag);
            }
        }
        SettingsManager.setSelectedTags(selectedTags);
    }

    private void sendTagsMixPanel() {

        String selectedTags = "";
        // Names are joined with no separator, so tags "A" and "B" log as "AB"; with nothing
        // selected the logged value is the empty string.
        for (Tag tag: tags){
            if (tag.isSelected()){
                selectedTags = selectedTags + tag.getName();
            }
        }

        MixpanelManager.registerAction("Follow Tags", "Results", selectedTags);
    }

}
