package com.velmerel.view.premium;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

/**
 * What the two paywalls (PremiumActivity, PremiumOptionsActivity) share: the packages of the
 * current RevenueCat offering, each shown as a button with its price that buys it, the close and
 * restore taps, the dark mode, and BillingManager's restore callbacks (updatePremium,
 * nothingToRestore), which BillingManager calls through each paywall's class.
 */
public abstract class BasePremiumActivity extends BaseActivity {

    // Where the paywall was opened from, for the purchase events; null when not given.
    protected String origin;
    protected String originTheme;
    protected String originCategory;
    protected String suborigin;

    // Made by restorePurchases, dismissed by the BillingManager callbacks.
    private ProgressDialog loadingDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    /**
     * Sets up what both layouts hold (ivClose, linearPackages, txtOffersError, txtRestore): the
     * close and restore taps, the close icon's tint in dark mode, and the offers.
     */
    protected void setUpPaywall() {
        ImageView ivClose = findViewById(R.id.ivClose);
        LinearLayout linearPackages = findViewById(R.id.linearPackages);
        TextView txtOffersError = findViewById(R.id.txtOffersError);
        TextView txtRestore = findViewById(R.id.txtRestore);

        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
        txtRestore.setOnClickListener(v -> restorePurchases());

        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }

        loadOffers(linearPackages, txtOffersError);
    }

    /**
     * One button per package of the current offering, in RevenueCat's order. With no offering, no
     * package or an error, the error text is shown instead.
     */
    private void loadOffers(LinearLayout linearPackages, TextView txtOffersError) {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {
                linearPackages.removeAllViews();
                if (offerings.getCurrent() == null || offerings.getCurrent().getAvailablePackages().isEmpty()) {
                    showOffersError(linearPackages, txtOffersError);
                    return;
                }
                txtOffersError.setVisibility(TextView.GONE);
                for (Package packagePurchase : offerings.getCurrent().getAvailablePackages()) {
                    linearPackages.addView(makePackageButton(packagePurchase));
                }
            }

            @Override
            public void onError(PurchasesError error) {
                showOffersError(linearPackages, txtOffersError);
            }
        });
    }

    private void showOffersError(LinearLayout linearPackages, TextView txtOffersError) {
        linearPackages.removeAllViews();
        txtOffersError.setVisibility(TextView.VISIBLE);
    }

    /**
     * The prices are also stored in ProductsManager, as the onboarding paywall does.
     */
    private Button makePackageButton(Package packagePurchase) {
        String sku = packagePurchase.getProduct().getSku();
        String price = packagePurchase.getProduct().getPrice();
        ProductsManager.setProductPrice(sku, price);
        ProductsManager.setProductMicroPrice(sku, Long.toString(packagePurchase.getProduct().getPriceAmountMicros()));

        String text = sku + " · " + price;
        String trialPeriod = packagePurchase.getProduct().getFreeTrialPeriod();
        if (trialPeriod != null && !trialPeriod.isEmpty()) {
            ProductsManager.setProductTrialTime(trialPeriod);
            text += "\n" + getString(R.string.onboarding_trial_1, ProductsManager.getProductTrialTime());
        }

        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(view -> {
            MixpanelManager.registerAction("Premium Touched", "Product", sku);
            purchaseProduct(packagePurchase);
        });
        return button;
    }

    /**
     * A completed purchase makes the user premium and closes the paywall with RESULT_OK. A failed
     * or cancelled one leaves the paywall open; a failed one says so.
     */
    protected void purchaseProduct(Package pkg) {
        Purchases.getSharedInstance().purchasePackage(this, pkg, new MakePurchaseListener() {
            @Override
            public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
                MixpanelManager.registerActionPurchase(getPurchaseAction(pkg), origin, originTheme, originCategory, suborigin);
                Toast.makeText(BasePremiumActivity.this, getString(R.string.premium_purchased), Toast.LENGTH_SHORT).show();

                SettingsManager.setPremium(true);
                SettingsManager.setHaveSubscription(true);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(PurchasesError error, boolean userCancelled) {
                if (!userCancelled) {
                    MixpanelManager.registerAction("Purchase Failed", null, null);
                    Toast.makeText(BasePremiumActivity.this, getString(R.string.premium_not_purchased), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String getPurchaseAction(Package pkg) {
        String sku = pkg.getProduct().getSku().toLowerCase();
        String trialPeriod = pkg.getProduct().getFreeTrialPeriod();
        if (sku.contains("annual")) {
            if (trialPeriod != null && !trialPeriod.isEmpty()) {
                return MixpanelManager.ACTION_PREMIUM_PURCHASED_TRIAL;
            }
            return MixpanelManager.ACTION_PREMIUM_PURCHASED_YEAR;
        } else if (sku.contains("month")) {
            return MixpanelManager.ACTION_PREMIUM_PURCHASED_MONTH;
        } else if (sku.contains("lifetime")) {
            return MixpanelManager.ACTION_PREMIUM_PURCHASED_LIFETIME;
        }
        return MixpanelManager.ACTION_PREMIUM;
    }

    /**
     * BillingManager answers through updatePremium or nothingToRestore of the paywall.
     */
    private void restorePurchases() {
        MixpanelManager.registerAction("Restore Touched", null, null);
        loadingDialog = Utils.getLoadingDialog(this, getString(R.string.restoring), false);
        new BillingManager().checkPurchasedProducts(this, true);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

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
