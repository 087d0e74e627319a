/*
 * Shows an onboarding paywall that marks first launch as done, fades in a list of benefit rows,
 * and fills the trial and price texts from the current RevenueCat offering. onCreate binds views
 * before it wires clicks, requests prices, starts animations and applies theme tints, because the
 * price callback and the animations write to those bound views. Closing the screen and returning
 * from the premium options screen both open QuotesHomeActivity and finish this one. Prices are
 * cached in ProductsManager by SKU, and the annual SKU's cached values drive the texts shown.
 */
package com.velmerel.view.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.ProductsManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.premium.PremiumOptionsActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class OnBoardingTrialActivityNew extends BaseActivity {
    private Button btnContinue;
    /**
     * Six benefit rows plus the trial row, which startAnimations fades in one after another.
     */
    private LinearLayout linearOne, linearTwo, linearThree, linearFour, linearFive, linearSix, linearTrial;
    private TextView txtTermsAndConditions, txtPrivacyPolicy, txtTrial, txtAdvantageTrial, txtSix;
    /**
     * Checkmark icons for the six rows, tinted by loadDarkMode and then again by loadUiApp.
     */
    private ImageView icClose, imgCheckOne, imgCheckTwo, imgCheckThree, imgCheckFour, imgCheckFive, imgCheckSix, imgWave, imgBgOnboarding, imgOnboardingTrial;
    private RelativeLayout linearOnboardingTrial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MixpanelManager.registerAction("Premium View", null, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding_trial_new);
        // Cleared as soon as the screen opens, so later launches can tell that onboarding has
        // already been shown.
        SettingsManager.setFirstTimeApp(false);
        // Must run first: every later step, including the asynchronous price callback, writes to
        // these fields.
        bindUi();
        setListeners();
        getPremiumPrices();
        startAnimations();
        // loadUiApp must run after loadDarkMode because it overwrites the checkmark and close-icon
        // tints that loadDarkMode sets.
        loadDarkMode();
        loadUiApp();
    }

    private void bindUi() {
        linearTrial = findViewById(R.id.linearTrial);
        icClose = findViewById(R.id.icClose);
        txtTermsAndConditions = findViewById(R.id.txtTermsAndConditions);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        btnContinue = findViewById(R.id.btnContinue);
        txtTrial = findViewById(R.id.txtTrial);
        txtAdvantageTrial = findViewById(R.id.txtAdvantageTrial);
        linearOne = findViewById(R.id.linearOne);
        linearTwo = findViewById(R.id.linearTwo);
        linearThree = findViewById(R.id.linearThree);
        linearFour = findViewById(R.id.linearFour);
        linearFive = findViewById(R.id.linearFive);
        linearSix = findViewById(R.id.linearSix);
        imgCheckOne = findViewById(R.id.imgCheckOne);
        imgCheckTwo = findViewById(R.id.imgCheckTwo);
        imgCheckThree = findViewById(R.id.imgCheckThree);
        imgCheckFour = findViewById(R.id.imgCheckFour);
        imgCheckFive = findViewById(R.id.imgCheckFive);
        imgCheckSix = findViewById(R.id.imgCheckSix);
        linearOnboardingTrial = findViewById(R.id.linearOnboardingTrial);
        imgWave = findViewById(R.id.imgWave);
        imgBgOnboarding = findViewById(R.id.imgBgOnboarding);
        imgOnboardingTrial = findViewById(R.id.imgOnboardingTrial);
        txtSix = findViewById(R.id.txtSix);
    }

    private void setListeners() {
        // Skipping the paywall goes straight to the home screen with a fade, and this activity is
        // finished so Back does not return to it.
        icClose.setOnClickListener(view -> {
            startActivity(new Intent(this, QuotesHomeActivity.class));
            overridePendingTransition(R.anim.fade_in_large, R.anim.fade_out_large);
            finish();
        });

        txtTermsAndConditions.setOnClickListener(view -> {
            MixpanelManager.registerAction("Terms Touched", null, null);
            showWebsite(getString(R.string.terms_and_conditions_url));

        });

        txtPrivacyPolicy.setOnClickListener(view -> showWebsite(getString(R.string.privacy_policy_url)));

        btnContinue.setOnClickListener(view -> {
            MixpanelManager.registerAction("Onboarding - Purchase Touched", null, null);
            // Request code 3 is sent, but onActivityResult does not check it.
            startActivityForResult(new Intent(this, PremiumOptionsActivity.class), 3);
        });


    }

    private void showWebsite(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Whatever the request code or result (purchase or cancel), the flow continues to the home
        // screen and this activity closes.
        startActivity(new Intent(OnBoardingTrialActivityNew.this, QuotesHomeActivity.class));
        finish();
    }

    /**
     * Asks RevenueCat for offerings asynchronously. The listener caches each package's price and
     * micro price by SKU, then updates the texts. If there is no current offering, nothing changes
     * and the layout's texts stay as they are.
     */
    public void getPremiumPrices() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {

                if (offerings.getCurrent() != null) {
                    for (com.revenuecat.purchases.Package skuProductDetails : offerings.getCurrent().getAvailablePackages()) {
                        ProductsManager.setProductPrice(skuProductDetails.getProduct().getSku(), skuProductDetails.getProduct().getPrice());
                        ProductsManager.setProductMicroPrice(skuProductDetails.getProduct().getSku(), Long.toString(skuProductDetails.getProduct().getPriceAmountMicros()));

                        // Only packages with a non-empty free trial period update the texts. If
                        // several have one, the last package in the loop sets the trial time and
                        // the texts. The price shown is always the annual SKU's cached price, not
                        // this package's.
                        if (!skuProductDetails.getProduct().getFreeTrialPeriod().isEmpty()) {
                            ProductsManager.setProductTrialTime(skuProductDetails.getProduct().getFreeTrialPeriod());
                            String price = ProductsManager.getProductPrice(getString(R.string.premium_annual));
                            txtTrial.setText(getResources().getString(R.string.price_and_trial_days, ProductsManager.getProductTrialTime(), price));
                            txtAdvantageTrial.setText(getResources().getString(R.string.onboarding_trial_1, ProductsManager.getProductTrialTime()));

                            // An empty cached micro price for the annual SKU leaves txtSix
                            // untouched. This can happen if the annual package has not been cached
                            // yet in this loop.
                            if (!ProductsManager.getProductMicroPrice(getString(R.string.premium_annual)).equalsIgnoreCase("")) {
                                float priceFloat = Float.parseFloat(ProductsManager.getProductMicroPrice(getString(R.string.premium_annual)));
                                // Annual price in micros spread over 12 months
                                float priceWeekly = priceFloat / 12000000;
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                // Rounding DOWN keeps the shown per-period price from being higher
                                // than the real one, so 2.499 shows as 2.49, not 2.50.
                                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                                String priceWeeklyFormat = decimalFormat.format(priceWeekly);
                                // Gets the currency mark by removing digits from the formatted
                                // price: "$29.99" becomes "$.", and the next step removes
                                // punctuation, leaving "$". Currency signs are not in the
                                // punctuation class, so they survive. Spaces are not removed, so
                                // "29,99 €" gives " €".
                                String moneySymbol = price.replaceAll("\\d","");
                                String moneySymbol2 = moneySymbol.replaceAll("\\p{P}","");
                                txtSix.setText(getString(R.string.onboarding_trial_6, priceWeeklyFormat+moneySymbol2));
                            }
                        }
                    }

                }
            }

            @Override
            public void onError(PurchasesError error) {
                // On error only the trial text falls back to a default. txtAdvantageTrial and
                // txtSix keep their layout text.
                txtTrial.setText(getResources().getString(R.string.price_and_trial_days_default));
            }
        });

    }

    /**
     * Fades the views in by animating alpha to 1. Rows start at 200 ms, then every 250 ms from 500
     * to 1500 ms, each taking 250 ms. The trial row starts at 1750 ms and ends at 2500 ms, when
     * the close icon begins its 1000 ms fade, ending at 3500 ms.
     */
    private void startAnimations() {

        linearOne.animate()
                .setDuration(250)
                .setStartDelay(200)
                .alpha(1);

        linearTwo.animate()
                .setDuration(250)
                .setStartDelay(500)
                .alpha(1);

        linearThree.animate()
                .setDuration(250)
                .setStartDelay(750)
                .alpha(1);

        linearFour.animate()
                .setDuration(250)
                .setStartDelay(1000)
                .alpha(1);

        linearFive.animate()
                .setDuration(250)
                .setStartDelay(1250)
                .alpha(1);

        linearSix.animate()
                .setDuration(250)
                .setStartDelay(1500)
                .alpha(1);

        linearTrial.animate()
                .setDuration(750)
                .setStartDelay(1750)
                .alpha(1);

        icClose.animate()
                .setDuration(1000)
                .setStartDelay(2500)
                .alpha(1);
    }

    private void loadDarkMode() {
        // In dark mode the close icon is tinted black and the checks white on a black background.
        // loadUiApp then replaces both tints.
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
            ImageViewCompat.setImageTintList(imgCheckOne, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckTwo, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckThree, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckFour, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckFive, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckSix, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            linearOnboardingTrial.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
            imgWave.setImageResource(R.drawable.img_blackwave);
        } else {
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            linearOnboardingTrial.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
            // This wave image is set, but loadUiApp hides imgWave right after.
            imgWave.setImageResource(R.drawable.img_whitewave);
        }
    }

    private void loadUiApp() {
        // All six checks end up yellow whatever the theme, because this runs after loadDarkMode.
        ImageViewCompat.setImageTintList(imgCheckOne, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckTwo, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckThree, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckFour, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckFive, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckSix, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));

        imgWave.setVisibility(View.GONE);
        imgBgOnboarding.setVisibility(View.GONE);

        if (SettingsManager.isDarkMode()) {
            // The final close-icon tint contrasts with the background: white on dark, black on
            // light. This is the reverse of what loadDarkMode set.
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
        }
    }
}
