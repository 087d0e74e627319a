package com.velmerel.view.premium;

import android.os.Bundle;

import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.model.Theme;

import java.io.Serializable;

/**
 * The paywall opened from locked content. Extras, all optional: "origin", "extra_suborigin",
 * "extra_category" (a category id) and "extra_theme" (a theme name or a Theme). A purchase or a
 * restore closes it with RESULT_OK; closing it otherwise gives RESULT_CANCELED.
 */
public class PremiumActivity extends BasePremiumActivity {

    private static final String EXTRA_ORIGIN = "origin";
    private static final String EXTRA_SUBORIGIN = "extra_suborigin";
    private static final String EXTRA_CATEGORY = "extra_category";
    private static final String EXTRA_THEME = "extra_theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        readExtras();
        MixpanelManager.registerActionPurchase("Premium View", origin, originTheme, originCategory, suborigin);

        setUpPaywall();
    }

    private void readExtras() {
        origin = getIntent().getStringExtra(EXTRA_ORIGIN);
        suborigin = getIntent().getStringExtra(EXTRA_SUBORIGIN);
        originCategory = getIntent().getStringExtra(EXTRA_CATEGORY);
        // ThemeActivity passes either a name ("Random") or the Theme itself.
        Serializable theme = getIntent().getSerializableExtra(EXTRA_THEME);
        if (theme instanceof Theme) {
            originTheme = ((Theme) theme).getName();
        } else if (theme instanceof String) {
            originTheme = (String) theme;
        }
    }
}
