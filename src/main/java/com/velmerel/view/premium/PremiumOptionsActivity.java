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

/**
 * Every plan of the current offering, e.g. after a subscription has ended (home) or from the
 * onboarding trial. Extras, both optional: "origin" and "toast_message", a message shown once on
 * opening. A purchase or a restore closes it with RESULT_OK.
 */
public class PremiumOptionsActivity extends BasePremiumActivity {

    private static final String EXTRA_ORIGIN = "origin";
    private static final String EXTRA_TOAST_MESSAGE = "toast_message";

    //region Widgets
    private LinearLayout linearPremiumOptions;
    private ImageView ivClose;
    private TextView txtOptionsTitle;
    private LinearLayout linearPackages;
    private TextView txtOffersError;
    private TextView txtRestore;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_options);

        origin = getIntent().getStringExtra(EXTRA_ORIGIN);
        MixpanelManager.registerActionPurchase("Premium View", origin, null, null, null);

        String toastMessage = getIntent().getStringExtra(EXTRA_TOAST_MESSAGE);
        if (toastMessage != null && !toastMessage.isEmpty()) {
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        }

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

    //region UI
    private void bindUI() {
        linearPremiumOptions = findViewById(R.id.linearPremiumOptions);
        ivClose = findViewById(R.id.ivClose);
        txtOptionsTitle = findViewById(R.id.txtOptionsTitle);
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
            linearPremiumOptions.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDarkMode));
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            int white = ContextCompat.getColor(this, R.color.white);
            txtOptionsTitle.setTextColor(white);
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
