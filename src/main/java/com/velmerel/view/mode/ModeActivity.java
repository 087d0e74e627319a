package com.velmerel.view.mode;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;

/**
 * Light or dark mode. Picking the other mode stores it and closes with RESULT_OK, on which
 * Settings and More close too and home recreates itself in the new mode. Closing without a
 * change gives RESULT_CANCELED.
 */
public class ModeActivity extends BaseActivity {

    //region Widgets
    private ImageView ivClose;
    private RadioGroup radioMode;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        MixpanelManager.registerAction("Mode View", null, null);

        bindUI();
        loadData();
        setListeners();
        loadDarkMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    //region UI
    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        radioMode = findViewById(R.id.radioMode);
    }

    /**
     * Runs before setListeners, so showing the stored mode is not taken for a change.
     */
    private void loadData() {
        radioMode.check(SettingsManager.isDarkMode() ? R.id.radioDark : R.id.radioLight);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        radioMode.setOnCheckedChangeListener((group, checkedId) -> {
            boolean darkMode = checkedId == R.id.radioDark;
            if (darkMode != SettingsManager.isDarkMode()) {
                MixpanelManager.registerAction("Mode Touched", "Mode", darkMode ? "dark" : "light");
                SettingsManager.setDarkMode(darkMode);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
            }
        });
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }
    //endregion
}
