/*
 * Decides whether the user is premium from RevenueCat purchaser info, writes the result to
 * SettingsManager and tells the requesting screen. checkPurchasedProducts clears premium first,
 * then grants it if any subscription is active or either lifetime SKU was bought; otherwise it
 * hands over to restorePurchases. restorePurchases grants premium for a lifetime SKU or one of
 * three named subscriptions, and otherwise downgrades through setNotPremium. That method may also
 * move the selected category back to the default. Results reach screens through instanceof
 * dispatch over five activity classes, and an activity of any other type is ignored. Purchases
 * must already be configured by Quotes.onCreate.
 */
package com.velmerel.managers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.velmerel.Quotes;
import com.velmerel.jokes.R;
import com.velmerel.model.Category;
import com.velmerel.view.menu.SettingsActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.premium.PremiumOptionsActivity;
import com.velmerel.view.splash.OnBoardingTrialActivity;
import com.velmerel.view.subscription.ManageSubscriptionActivity;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.ArrayList;

@SuppressWarnings({"CanBeFinal", "ConstantConditions"})
public class BillingManager {

    // Returns the application singleton, which is null before Quotes.onCreate runs.
    public static Context getContext() {
        return Quotes.getInstance();
    }

    // True only when the currently selected category id matches a category in the cached
    // information that is marked free; an id not found in the list counts as not free.
    private boolean isFreeCategory() {
        ArrayList<Category> categories = new ArrayList<>();
        categories.addAll(AppDataManager.getInformation(getContext()).getCategories());

        for (Category category : categories) {
            if (category.getId().equals(CategoryManager.getCategorySelected()) && category.isFree()) {
                return true;
            }
        }
        return false;
    }

    private void nothingToRestore(Activity activity) {
        if (activity instanceof PremiumOptionsActivity) {
            ((PremiumOptionsActivity) activity).nothingToRestore();
        }
        if (activity instanceof PremiumActivity) {
            ((PremiumActivity) activity).nothingToRestore();
        }
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).nothingToRestore();
        }
        if (activity instanceof OnBoardingTrialActivity) {
            ((OnBoardingTrialActivity) activity).nothingToRestore();
        }
        if (activity instanceof ManageSubscriptionActivity) {
            ((ManageSubscriptionActivity) activity).nothingToRestore();
        }
    }

    // Favorites and free categories stay selected. Any other selection, such as a paid category,
    // is replaced by the default category name plus the language-file suffix.
    private void setNotPremium() {
        SettingsManager.setPremium(false);
        if (!CategoryManager.getCategorySelected().equals(getContext().getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())) {
            if (!isFreeCategory()) {
                CategoryManager.setCategorySelected(getContext().getString(R.string.default_category) + SettingsManager.getLanguageFiles());
            }
        }
    }

    private void updatePremium(Activity activity) {
        if (activity instanceof PremiumOptionsActivity) {
            ((PremiumOptionsActivity) activity).updatePremium();
        }
        if (activity instanceof PremiumActivity) {
            ((PremiumActivity) activity).updatePremium();
        }
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).updatePremium();
        }
        if (activity instanceof OnBoardingTrialActivity) {
            ((OnBoardingTrialActivity) activity).updatePremium();
        }
        if (activity instanceof ManageSubscriptionActivity) {
            ((ManageSubscriptionActivity) activity).updatePremium();
        }
    }

    public void checkPurchasedProducts(Activity activity, boolean restore) {
        // Premium reads false from here until a callback sets it again, and it stays false on the
        // error path.
        SettingsManager.setPremium(false);

        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onError(@NonNull PurchasesError error) {
                // Failures downgrade the user without notifying the activity.
                MixpanelManager.registerAction("Purchase Failed", null, null);
                setNotPremium();
            }

            @Override
            public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                // Any active subscription id counts here, while restorePurchases accepts only
                // three named ones. A user whose only active subscription has another id is
                // premium through this path but not through a direct restore.
                if (purchaserInfo.getActiveSubscriptions().isEmpty() && !purchaserInfo.getAllPurchasedSkus().contains(getContext().getString(R.string.premium_lifetime)) && !purchaserInfo.getAllPurchasedSkus().contains(getContext().getString(R.string.premium_lifetime_old))) {
                    restorePurchases(activity, restore);
                } else {
                    SettingsManager.setPremium(true);
                    SettingsManager.setHaveSubscription(true);
                    if (activity != null) {
                        updatePremium(activity);
                    }
                }
            }
        });
    }

    // restore affects only the error path, where the activity is told nothing was restored only
    // when restore is true. A successful reply with no qualifying purchase always notifies a
    // non-null activity.
    public void restorePurchases(Activity activity, boolean restore) {
        Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
            @Override
            public void onError(@NonNull PurchasesError error) {
                if (activity != null && restore) {
                    nothingToRestore(activity);
                }
            }

            @Override
            public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                // Lifetime SKUs are matched against every SKU ever bought, but subscriptions only
                // against currently active ones, so an expired annual plan does not qualify.
                if (purchaserInfo.getAllPurchasedSkus().contains(getContext().getString(R.string.premium_lifetime)) || purchaserInfo.getAllPurchasedSkus().contains(getContext().getString(R.string.premium_lifetime_old)) || purchaserInfo.getActiveSubscriptions().contains(getContext().getString(R.string.premium_annual)) || purchaserInfo.getActiveSubscriptions().contains(getContext().getString(R.string.premium_monthly)) || purchaserInfo.getActiveSubscriptions().contains(getContext().getString(R.string.premium_annual_old))) {
                    SettingsManager.setPremium(true);
                    SettingsManager.setHaveSubscription(true);
                    if (activity != null) {
                        updatePremium(activity);
                    }
                } else {
                    // The downgrade runs before the screen is told, so the activity reads the
                    // updated premium flag and category.
                    setNotPremium();
                    if (activity != null) {
                        nothingToRestore(activity);
                    }
                }
            }
        });
    }
}
