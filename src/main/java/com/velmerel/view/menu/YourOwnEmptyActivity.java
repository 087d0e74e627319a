/*
 * Shows a screen whose only control is a close button that finishes the activity. onCreate binds
 * the button, attaches its listener and tints it with the dark text color. loadDarkMode runs
 * afterwards and, when dark mode is on, replaces that tint with white, so the order of calls
 * decides which color the icon ends up with.
 */
package com.velmerel.view.menu;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;

public class YourOwnEmptyActivity extends BaseActivity {

    private ImageView ivClose;

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> finish());
    }

    private void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_own_empty);

        bindUI();
        setListeners();
        setTheme();
        loadDarkMode();
    }

    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose,
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));

        }
    }
}
