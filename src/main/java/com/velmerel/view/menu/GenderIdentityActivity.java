/*
 * Lets the user pick one of three gender values and shows a checkmark beside the stored choice.
 * onCreate binds the views, attaches listeners, tints the close icon and then draws the checkmarks
 * from SettingsManager. Each row click logs an analytics event, writes the new value through
 * SettingsManager.setGender and calls loadData again, so the screen reflects what was stored
 * rather than what was tapped. The close icon and the back key both finish the screen with the
 * same slide animation pair.
 */
package com.velmerel.view.menu;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;

public class GenderIdentityActivity extends BaseActivity {

    //region Widgets
    private ImageView ivClose;
    private RelativeLayout relativeMale;
    private RelativeLayout relativeFemale;
    private RelativeLayout relativeNotSay;
    private TextView txtMale;
    private TextView txtFemale;
    private TextView txtNotSay;
    private ImageView imgCheckMale;
    private ImageView imgCheckFemale;
    private ImageView imgCheckNotSay;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_identity);

        MixpanelManager.registerAction("Gender Identity View", null, null);

        bindUI();
        setListeners();
        // setTheme must run before loadDarkMode: it gives the close icon the dark text tint, and
        // loadDarkMode then overrides that tint with white only when dark mode is on.
        setTheme();
        loadData();
        loadDarkMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the finishing transition uses the slide pair
        // instead of the default animation.
        this.overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //region UI
    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        relativeMale = findViewById(R.id.relativeMale);
        relativeFemale = findViewById(R.id.relativeFemale);
        relativeNotSay = findViewById(R.id.relativeNotSay);
        txtMale = findViewById(R.id.txtMale);
        txtFemale = findViewById(R.id.txtFemale);
        txtNotSay = findViewById(R.id.txtNotSay);
        imgCheckMale = findViewById(R.id.imgCheckMale);
        imgCheckFemale = findViewById(R.id.imgCheckFemale);
        imgCheckNotSay = findViewById(R.id.imgCheckNotSay);
    }

    private void setListeners() {

        this.ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        // The string passed to setGender must match a case label in loadData exactly, or no
        // checkmark changes after the tap.
        this.relativeMale.setOnClickListener(v -> {
            MixpanelManager.registerAction("Gender Touched", "Gender", "male");
            SettingsManager.setGender("male");
            // Reloading reads the value back from SettingsManager, e.g. tapping female hides the
            // male and not-say checks and shows the female one.
            loadData();
        });

        this.relativeFemale.setOnClickListener(v -> {
            MixpanelManager.registerAction("Gender Touched", "Gender", "female");
            SettingsManager.setGender("female");
            loadData();
        });

        this.relativeNotSay.setOnClickListener(v -> {
            MixpanelManager.registerAction("Gender Touched", "Gender", "not say");
            SettingsManager.setGender("not say");
            loadData();
        });
    }

    private void loadData() {

        // Exactly one checkmark is made visible per recognized value; for any other stored string
        // none of the cases match and the checkmarks keep whatever visibility they already had.
        String gender = SettingsManager.getGender();
        switch (gender) {
            case "male": {
                this.imgCheckMale.setVisibility(View.VISIBLE);
                this.imgCheckFemale.setVisibility(View.GONE);
                this.imgCheckNotSay.setVisibility(View.GONE);
                break;
            }
            case "female": {
                this.imgCheckMale.setVisibility(View.GONE);
                this.imgCheckFemale.setVisibility(View.VISIBLE);
                this.imgCheckNotSay.setVisibility(View.GONE);
                break;
            }
            case "not say": {
                this.imgCheckMale.setVisibility(View.GONE);
                this.imgCheckFemale.setVisibility(View.GONE);
                this.imgCheckNotSay.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void setTheme() {
        ImageViewCompat.setImageTintList(this.ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }

    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(this.ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
    }
    //endregion

}
