/*
 * Shows a help web page together with a close button whose tint follows dark mode. onCreate binds
 * the views, wires the close button, configures the WebView and loads the page, then tints the
 * icon.
 */
package com.velmerel.view.menu;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;

public class FaqActivity extends BaseActivity {
    private ImageView ivClose;
    private WebView wbInfoQuote;

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        wbInfoQuote = findViewById(R.id.wbInfoQuote);
    }

    /**
     * White tint on dark backgrounds, dark tint otherwise.
     */
    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }

    /**
     * Allows pinch zoom without on-screen controls, fits the page's wide viewport to the screen,
     * and enables JavaScript. Any language value containing "es" loads the page at help_url
     * followed by "es/"; any other value loads help_url unchanged.
     */
    private void loadSourceQuote() {
        wbInfoQuote.getSettings().setBuiltInZoomControls(true);
        wbInfoQuote.getSettings().setDisplayZoomControls(false);
        wbInfoQuote.getSettings().setUseWideViewPort(true);
        wbInfoQuote.getSettings().setLoadWithOverviewMode(true);
        wbInfoQuote.getSettings().setJavaScriptEnabled(true);

        if (SettingsManager.getLanguage().contains("es")) {
            wbInfoQuote.loadUrl(getString(R.string.help_url) + "es/");
        } else {
            wbInfoQuote.loadUrl(getString(R.string.help_url));
        }
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
    }

    /**
     * Back uses the same slide animation as the close button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        bindUI();
        setListeners();
        loadSourceQuote();
        loadDarkMode();
    }
}
