/*
 * Onboarding screen that asks for a gender through three buttons, stores the choice and moves on.
 * onCreate binds the views, attaches the click listeners, applies a fixed colour set and fades in
 * the title and buttons. Each button click logs the choice to Mixpanel, saves the same string
 * through SettingsManager and calls goNextSection. goNextSection sends premium users to the quotes
 * home and everyone else to the trial screen, then finishes this activity.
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

public class OnBoardingGenderActivity extends BaseActivity {

    // UI
    private TextView txtTitle;
    private Button btnContinue;
    private LinearLayout linearOnboardingGender;
    private Button btnMale;
    private Button btnFemale;
    private Button btnNotSay;

    private ArrayList<Tag> tags = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Back only finishes the screen, so no gender is saved and goNextSection is not reached.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_onboarding_gender);

        MixpanelManager.registerAction("Onboarding - Gender", null, null);

        // bindUi must run first because setListeners and loadDarkMode both dereference the view
        // fields, which stay null until findViewById fills them.
        bindUi();
        setListeners();
        loadDarkMode();

        // Animations
        txtTitle.animate().setDuration(800).setStartDelay(500).alpha(1);
        // The title fades from 500 ms to 500 + 800 = 1300 ms, so the three buttons start fading
        // 200 ms after it is fully shown.
        btnMale.animate().setDuration(600).setStartDelay(1500).alpha(1);
        btnFemale.animate().setDuration(600).setStartDelay(1500).alpha(1);
        btnNotSay.animate().setDuration(600).setStartDelay(1500).alpha(1);
        tags.addAll(AppDataManager.getTags(this));
    }

    private void bindUi() {
        btnContinue = findViewById(R.id.btnContinue);
        txtTitle = findViewById(R.id.txtTitle);
        linearOnboardingGender = findViewById(R.id.linearOnboardingGender);
        btnMale = findViewById(R.id.btnMale);
        btnFemale = findViewById(R.id.btnFemale);
        btnNotSay = findViewById(R.id.btnNotSay);
    }

    /**
     * Shared by all three gender buttons, so the routing rule lives in one place.
     */
    private void goNextSection() {
        Intent intent;
        if (SettingsManager.isPremium()) {
            // Only the premium branch marks the first run as finished here; the trial branch
            // leaves the flag as it is.
            SettingsManager.setFirstTimeApp(false);
            intent = new Intent(this, QuotesHomeActivity.class);
        } else {
            intent = new Intent(this, OnBoardingTrialActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        // Finishing removes this screen from the back stack, so Back on the next screen does not
        // return to the gender question.
        finish();
    }

    /**
     * Despite the name, this applies one fixed set of colours and never reads the dark mode
     * setting.
     */
    private void loadDarkMode() {
        txtTitle.setTextColor(getResources().getColor(R.color.textColorDark));
        linearOnboardingGender.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        btnMale.setTextColor(getResources().getColor(R.color.white));
        btnFemale.setTextColor(getResources().getColor(R.color.white));
        btnNotSay.setTextColor(getResources().getColor(R.color.white));
    }

    private void setListeners() {
        btnMale.setOnClickListener(v -> {
            MixpanelManager.registerAction("Gender Touched", "Gender", "male");
            // The stored value is the same literal that is sent to Mixpanel, so both record
            // "male", "female" or "not say".
            SettingsManager.setGender("male");
            goNextSection();
        });
        btnFemale.setOnClickListener(v -> {
            MixpanelManager.registerAction("Gender Touched", "Gender", "female");
            SettingsManager.setGender("female");
            goNextSection();
        });
        btnNotSay.setOnClickListener(v -> {
            MixpanelManager.registerAction("Gender Touched", "Gender", "not say");
            SettingsManager.setGender("not say");
            goNextSection();
        });
    }
}
