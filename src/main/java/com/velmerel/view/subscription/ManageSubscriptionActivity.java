/*
 * Shows the premium status, opens the store's subscription page and restores purchases. A restore
 * tap records the action, shows a loading dialog and asks BillingManager to check purchases with
 * this activity as its target. The check ends in updatePremium or nothingToRestore, and each of
 * these closes the dialog, shows a toast and reloads the status. The status view reads
 * SettingsManager, so it is only as current as the last stored premium flag.
 */
package com.velmerel.view.subscription;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.BillingManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.utils.Utils;

/**
 * Opened from Settings (online only). Shows whether premium is active, restores purchases through
 * BillingManager and links to the store's subscription page, where a subscription is cancelled.
 */
public class ManageSubscriptionActivity extends BaseActivity {

    /**
     * Opened with ACTION_VIEW, so it is handled by whichever app claims the link.
     */
    private static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";

    //region Widgets
    private ImageView ivClose;
    /**
     * Of this view and txtPremiumInactive, exactly one is visible at any time, as set by loadData.
     */
    private TextView txtPremiumActive;
    private TextView txtPremiumInactive;
    private TextView txtManageStore;
    private TextView txtRestore;
    //endregion

    // Made on a restore tap, dismissed by the BillingManager callbacks.
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subscription);

        MixpanelManager.registerAction("Settings - Manage Premium", null, null);

        bindUI();
        setListeners();
        loadDarkMode();
        // Runs last, after the views are bound and styled.
        loadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    //region UI
    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        txtPremiumActive = findViewById(R.id.txtPremiumActive);
        txtPremiumInactive = findViewById(R.id.txtPremiumInactive);
        txtManageStore = findViewById(R.id.txtManageStore);
        txtRestore = findViewById(R.id.txtRestore);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        txtManageStore.setOnClickListener(v -> {
            // When no app can open the link, the exception is caught and only printed, so the tap
            // does nothing visible.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

        txtRestore.setOnClickListener(v -> {
            MixpanelManager.registerAction("Settings - Restore", null, null);
            // The dialog is created before the check starts, so the callbacks have something to
            // dismiss.
            loadingDialog = Utils.getLoadingDialog(this, getString(R.string.restoring), false);
            // Passes this activity so BillingManager can call updatePremium or nothingToRestore
            // when the check is done.
            new BillingManager().checkPurchasedProducts(this, true);
        });
    }

    private void loadData() {
        // Reads the stored flag at the time of the call, so it is called again after each restore
        // result.
        boolean premium = SettingsManager.isPremium();
        txtPremiumActive.setVisibility(premium ? View.VISIBLE : View.GONE);
        txtPremiumInactive.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }
    //endregion

    //region BillingManager callbacks
    public void updatePremium() {
        MixpanelManager.registerAction("Purchase Premiu Restore", null, null);
        // Null when no restore was tapped on this screen, so the dismiss is guarded.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.premium_restored), Toast.LENGTH_SHORT).show();
        // Reloads the status so the premium line replaces the inactive one.
        loadData();
    }

    /**
     * BillingManager has cleared premium by now, so the status is shown again.
     */
    public void nothingToRestore() {
        // Guarded for the same reason as in updatePremium.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.premium_no_restored), Toast.LENGTH_SHORT).show();
        loadData();
    }
    //endregion
}
