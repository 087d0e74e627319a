package com.velmerel;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;

/**
 * Parent of every screen of the app. Besides the dark page, it declares only what its subclasses
 * call on it and no other method, so that a screen's own private helpers (bindUI, setListeners,
 * loadDarkMode …) never meet a parent method of the same name.
 */
public class BaseActivity extends AppCompatActivity {

    /** Dark mode gives every screen its dark page and white text before the screen is built. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SettingsManager.isDarkMode()) {
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Hides the status bar and lets the content draw under it (onboarding screens). Call it after
     * setContentView.
     */
    protected void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
