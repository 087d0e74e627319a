/*
 * Shows the premium trial offer after onboarding and handles buying or restoring the subscription.
 * onCreate clears the first-time flag, wires the buttons and asks the RevenueCat Purchases
 * instance for offerings. That asynchronous reply caches each package's prices in ProductsManager
 * and fills the trial and monthly-price texts. The continue button fetches offerings again and
 * buys the package whose SKU equals the premium_annual string. On success it marks the user
 * premium and leaves through the close button's handler. Restore runs through BillingManager, and
 * updatePremium or nothingToRestore close the loading dialog the restore tap opened. loadUiApp
 * runs after loadDarkMode, so its tints and visibility changes override the earlier ones.
 */
package com.velmerel.view.splash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.android.billingclient.api.Purchase;
import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.BillingManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.ProductsManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.utils.Utils;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class OnBoardingTrialActivity extends BaseActivity {

    //Widgets
    private RelativeLayout linearOnboardingTrial;

    private Button
            btnContinue
            ;

    private ImageView
            icClose,
            imgWave,
            imgBgOnboarding,
            imgOnboardingTrial,
            imgCheckOne,
            imgCheckTwo,
            imgCheckThree,
            imgCheckFour,
            imgCheckFive,
            imgCheckSix;

    private TextView
            txtAlreadyMember,
            txtTrial,
            txtSix,
            txtTrialDays,
            txtAdvantageTrial;

    /**
     * Created only by the restore tap; it stays null until then, which is why both restore
     * callbacks check it before dismissing.
     */
    private ProgressDialog loadingDialog;

    private LinearLayout
            linearTrial,
            linearOne,
            linearTwo,
            linearThree,
            linearFour,
            linearFive,
            linearSix;

    /***************************************************************************************
     *      Overrides                                                                      *
     ***************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_trial);

        MixpanelManager.registerAction("Premium View", null, null);

        setFullScreen();

        // Cleared as soon as this screen opens, whether the user later buys, restores or closes.
        SettingsManager.setFirstTimeApp(false);

        bindUi();

        setListeners();

        getPremiumPrices();

        startAnimations();

        loadDarkMode();

        loadUiApp();
    }

    /***************************************************************************************
     *      Util                                                                           *
     ***************************************************************************************/
    private void bindUi() {
        linearTrial         = findViewById(R.id.linearTrial);
        icClose             = findViewById(R.id.icClose);
        txtAlreadyMember    = findViewById(R.id.txtAlreadyMember);
        btnContinue         = findViewById(R.id.btnContinue);

        txtTrial            = findViewById(R.id.txtTrial);
        txtAdvantageTrial   = findViewById(R.id.txtAdvantageTrial);

        linearOne           = findViewById(R.id.linearOne);
        linearTwo           = findViewById(R.id.linearTwo);
        linearThree         = findViewById(R.id.linearThree);
        linearFour          = findViewById(R.id.linearFour);
        linearFive          = findViewById(R.id.linearFive);
        linearSix           = findViewById(R.id.linearSix);

        imgCheckOne         = findViewById(R.id.imgCheckOne);
        imgCheckTwo         = findViewById(R.id.imgCheckTwo);
        imgCheckThree       = findViewById(R.id.imgCheckThree);
        imgCheckFour        = findViewById(R.id.imgCheckFour);
        imgCheckFive        = findViewById(R.id.imgCheckFive);
        imgCheckSix         = findViewById(R.id.imgCheckSix);

        linearOnboardingTrial = findViewById(R.id.linearOnboardingTrial);
        imgWave             = findViewById(R.id.imgWave);
        imgBgOnboarding     = findViewById(R.id.imgBgOnboarding);
        imgOnboardingTrial  = findViewById(R.id.imgOnboardingTrial);

        txtSix              = findViewById(R.id.txtSix);
        txtTrialDays        = findViewById(R.id.txtTrialDays);

    }

    private void setListeners() {

        // Sends the user home with a fade and finishes. The purchase success path reuses this
        // handler through performClick.
        icClose.setOnClickListener(view -> {
            Intent homeActivity = new Intent(OnBoardingTrialActivity.this, QuotesHomeActivity.class);
            startActivity(homeActivity);
            overridePendingTransition(R.anim.fade_in_large, R.anim.fade_out_large);
            finish();
        });


        btnContinue.setOnClickListener(view -> {
            MixpanelManager.registerAction(" Purchase Touched", null, null);
            purchasePremium();
        });

        txtAlreadyMember.setOnClickListener(view -> {
            MixpanelManager.registerAction("Restore Touched", null, null);
            // Kept in a field so updatePremium or nothingToRestore can dismiss it once the restore
            // check reports back.
            loadingDialog = Utils.getLoadingDialog(this, getString(R.string.restoring), false);
            BillingManager billingManager = new BillingManager();
            billingManager.checkPurchasedProducts(this, true);
        });
    }

    private void purchasePremium() {

        // Offerings are fetched fresh on every tap. If there is no current offering, no SKU
        // matches, or onError fires, nothing happens and the screen stays as it is.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {

                if (offerings.getCurrent() != null) {

                    for (Package packagePurchase : offerings.getCurrent().getAvailablePackages()) {

                        // Matches the product SKU exactly against the premium_annual string
                        // resource; `break` stops at the first match, so at most one purchase flow
                        // starts per reply.
                        if (getString(R.string.premium_annual).equals(packagePurchase.getProduct().getSku())) {
                            purchaseProduct(packagePurchase);
                            break;
                        }

                    }
                }

            }

            @Override
            public void onError(PurchasesError error) {

            }
        });
    }

    private void purchaseProduct(Package pkg) {

        Purchases.getSharedInstance().purchasePackage(OnBoardingTrialActivity.this, pkg, new MakePurchaseListener() {
            @Override
            public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {

                // This substring test on "annual" is looser than the exact SKU match in
                // purchasePremium. Since only the matched annual package reaches this method, the
                // event fires on every successful purchase from this screen.
                if (pkg.getProduct().getSku().contains("annual")){
                    MixpanelManager.registerActionPurchase("Purchased Premium Trial", "Onboarding", null, null, null);
                }
                Toast.makeText(OnBoardingTrialActivity.this, getString(R.string.premium_purchased), Toast.LENGTH_SHORT).show();

                // Both flags are set locally before navigating. Home is then reached by reusing
                // the close button's click handler.
                SettingsManager.setPremium(true);
                SettingsManager.setHaveSubscription(true);

                icClose.performClick();
            }
            @Override
            public void onError(PurchasesError error, boolean userCancelled) {

            }
        });

    }

    private void startAnimations() {

        // Each row fades for 300 ms and starts 300 ms after the one before (500, 800 … 2000 ms),
        // so the rows appear one after another. Then come the trial text at 2400 ms, the button at
        // 2700 ms and the restore link at 3800 ms. The close icon comes last at 5000 ms and stops
        // at 0.98 alpha.
        linearOne.animate().setDuration(300).setStartDelay(500).alpha(1.0f);
        linearTwo.animate().setDuration(300).setStartDelay(800).alpha(1.0f);
        linearThree.animate().setDuration(300).setStartDelay(1100).alpha(1.0f);
        linearFour.animate().setDuration(300).setStartDelay(1400).alpha(1.0f);
        linearFive.animate().setDuration(300).setStartDelay(1700).alpha(1.0f);
        linearSix.animate().setDuration(300).setStartDelay(2000).alpha(1.0f);
        txtTrial.animate().setDuration(300).setStartDelay(2400).alpha(1.0f);
        btnContinue.animate().setDuration(300).setStartDelay(2700).alpha(1.0f);
        txtAlreadyMember.animate().setDuration(800).setStartDelay(3800).alpha(1.0f);
        icClose.animate().setDuration(1000).setStartDelay(5000).alpha(0.98f);
    }

    /**
     * Public so code outside this class can report a successful restore; it only dismisses the
     * dialog and shows a toast and does not navigate.
     */
    public void updatePremium() {
        MixpanelManager.registerAction("Purchase Premiu Restore", null, null);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.premium_restored), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called for a restore that finds nothing; closes the loading dialog if one was opened and
     * stays on this screen.
     */
    public void nothingToRestore() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.premium_no_restored), Toast.LENGTH_SHORT).show();
    }

    /**
     * Any returned result, whatever its codes, sends the user home and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent homeActivity = new Intent(OnBoardingTrialActivity.this, QuotesHomeActivity.class);
        startActivity(homeActivity);
        finish();
    }

    private void showWebsite(String url){
        // Opens the URL in whatever app handles ACTION_VIEW for it.
        Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(googleIntent);
    }

    private void loadDarkMode() {

        if (SettingsManager.isDarkMode()){
            // In dark mode the close icon is tinted black here, but loadUiApp later re-tints it
            // white.
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));

            ImageViewCompat.setImageTintList(imgCheckOne, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckTwo, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckThree, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckFour, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckFive, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgCheckSix, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));

            linearOnboardingTrial.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            imgWave.setImageResource(R.drawable.img_blackwave);

        }else{
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            linearOnboardingTrial.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            imgWave.setImageResource(R.drawable.img_whitewave);

        }

    }

    private void loadUiApp(){

        // Because loadUiApp runs after loadDarkMode, these yellow tints replace the white check
        // tints set for dark mode.
        ImageViewCompat.setImageTintList(imgCheckOne, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckTwo, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckThree, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckFour, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckFive, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));
        ImageViewCompat.setImageTintList(imgCheckSix, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow)));

        // Hides the wave image that loadDarkMode just chose, along with the background image.
        imgWave.setVisibility(View.GONE);
        imgBgOnboarding.setVisibility(View.GONE);

        if (SettingsManager.isDarkMode()){
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }else{
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)));
        }
    }

    public void getPremiumPrices() {


        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {

                // With no current offering, the price and trial texts keep their layout defaults.
                if (offerings.getCurrent() != null) {

                    for (Package packagePurchase: offerings.getCurrent().getAvailablePackages()
                    ) {

                        // Prices are cached per SKU for every package, whether or not it has a
                        // trial, so later lookups by SKU can find them.
                        ProductsManager.setProductPrice(packagePurchase.getProduct().getSku(), packagePurchase.getProduct().getPrice());
                        ProductsManager.setProductMicroPrice(packagePurchase.getProduct().getSku(), Long.toString(packagePurchase.getProduct().getPriceAmountMicros()));
                        if (!packagePurchase.getProduct().getFreeTrialPeriod().isEmpty()){
                            // A single trial time is stored, so each package with a trial
                            // overwrites it and the last one wins.
                            ProductsManager.setProductTrialTime(packagePurchase.getProduct().getFreeTrialPeriod());

                            // The annual price is read back from the cache by the premium_annual
                            // SKU rather than taken from the current package.
                            String productPriceAnnual = ProductsManager.getProductPrice(getString(R.string.premium_annual));
                            txtTrial.setText(getResources().getString(R.string.price_and_trial_days, ProductsManager.getProductTrialTime(), productPriceAnnual));

                            txtTrialDays.setText(getResources().getString(R.string.onboarding_trial_1, ProductsManager.getProductTrialTime()));

                            //Calculate Month Price
                            if (!ProductsManager.getProductMicroPrice(getString(R.string.premium_annual)).equalsIgnoreCase("")) {

                                // Dividing micros by 12,000,000 turns them into currency units per
                                // month. For example, 29,990,000 micros gives 29.99 / 12 ≈ 2.4992.
                                float monthlyPriceFloat = Float.parseFloat(ProductsManager.getProductMicroPrice(getString(R.string.premium_annual))) / 12000000;

                                DecimalFormat df = new DecimalFormat("0.00");
                                // Rounding DOWN makes 2.4992 format as "2.49" instead of rounding
                                // up.
                                df.setRoundingMode(RoundingMode.DOWN);
                                String monthlyPrice = df.format(monthlyPriceFloat);
                                String oldPrice = productPriceAnnual.replaceAll("\\d", "").replaceAll("\\p{P}", "");
                                // For an annual price of "$29.99", this step gives "$2999" and the
                                // next gives "2999". The text built from "$2999" then has "2999"
                                // swapped for "2.49", showing "$2.49". The currency sign survives
                                // because it is a symbol, not punctuation.
                                String oldPriceNumber = productPriceAnnual.replaceAll("[-+.^:,]","");
                                String oldPriceTwo = oldPriceNumber.replaceAll("[^\\d.]","");
                                String oldPriceThree = productPriceAnnual.replaceAll("\\p{P}", "");
                                String monthlyPriceText = getString(R.string.onboarding_trial_6, oldPriceThree).replaceAll(oldPriceTwo, monthlyPrice);
                                txtSix.setText(monthlyPriceText);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(PurchasesError error) {

                // On an offerings error the trial text falls back to a default string with no
                // price or trial length.
                txtTrial.setText(getResources().getString(R.string.price_and_trial_days_default));

            }
        });

    }
}
