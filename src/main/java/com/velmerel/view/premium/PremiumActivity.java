package com.velmerel.view.premium;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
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

    //region Widgets
    private LinearLayout linearPremium;
    private ImageView ivClose;
    private TextView txtPremiumTitle;
    private TextView txtPremiumBenefits;
    private LinearLayout linearPackages;
    private TextView txtOffersError;
    private TextView txtRestore;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        readExtras();
        MixpanelManager.registerActionPurchase("Premium View", origin, originTheme, originCategory, suborigin);

        bindUI();
        setListeners();
        loadDarkMode();
        loadOffers(linearPackages, txtOffersError);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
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

    //region UI
    private void bindUI() {
        linearPremium = findViewById(R.id.linearPremium);
        ivClose = findViewById(R.id.ivClose);
        txtPremiumTitle = findViewById(R.id.txtPremiumTitle);
        txtPremiumBenefits = findViewById(R.id.txtPremiumBenefits);
        linearPackages = findViewById(R.id.linearPackages);
        txtOffersError = findViewById(R.id.txtOffersError);
        txtRestore = findViewById(R.id.txtRestore);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
        txtRestore.setOnClickListener(v -> restorePurchases());
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            linearPremium.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDarkMode));
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            int white = ContextCompat.getColor(this, R.color.white);
            txtPremiumTitle.setTextColor(white);
            txtPremiumBenefits.setTextColor(white);
            txtOffersError.setTextColor(white);
            txtRestore.setTextColor(white);
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }
    //endregion

    //region BillingManager callbacks
    public void updatePremium() {
        MixpanelManager.registerAction("Purchase Premiu Restore", null, null);
        dismissLoading();
        Toast.makeText(this, getString(R.string.premium_restored), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    public void nothingToRestore() {
        dismissLoading();
        Toast.makeText(this, getString(R.string.premium_no_restored), Toast.LENGTH_SHORT).show();
    }
    //endregion
}
