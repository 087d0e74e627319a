/*
 * Shows a themed dialog asking whether the user enjoys the app, and its positive button starts the
 * in-app review flow. The constructor does everything: it picks the light or dark style from
 * settings and shows the dialog at once, so callers only create an instance. The rate-done flag is
 * set when a review request succeeds, or before the store fallback is opened.
 */
package com.velmerel.utils.customviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;

public class RateDialog {

    private Context mContext;
    private Activity mActivity;
    /**
     * Light style by default; loadDarkMode may replace it, which is why the constructor calls that
     * before showRateDialog builds the dialog.
     */
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;

    public RateDialog(Activity mActivity) {
        this.mActivity = mActivity;
        // The application context serves strings and the review manager. The Activity is kept for
        // the dialog builder and for launching flows, which need a window.
        this.mContext = mActivity.getApplicationContext();
        loadDarkMode();
        showRateDialog();
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyleSmall = R.style.DialogStyleSmallDark;
        } else {
            dialogStyleSmall = R.style.DialogStyleSmallLight;
        }
    }

    /**
     * Character.toChars returns a surrogate pair for code points above 0xFFFF, as for both emoji
     * used here, so the String holds two chars.
     */
    public String getEmijoByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, dialogStyleSmall);

        // The negative button's listener is empty, so choosing it only closes the dialog and
        // leaves the rate-done flag unset.
        builder.setMessage(mContext.getString(R.string.enjoying_title) + " " + mContext.getString(R.string.app_name) + "? " + mContext.getString(R.string.rate_title_2))
                .setPositiveButton(mContext.getString(R.string.yes_love_it) + " " + getEmijoByUnicode(0x1F60A), (dialog, id) -> showValorationApp())
                .setNegativeButton(mContext.getString(R.string.its_ok) + getEmijoByUnicode(0x1F605), (dialog, id) -> {
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * If the review request does not succeed, nothing happens and the flag stays unset; the
     * outcome of the launched flow is ignored. The ActivityNotFoundException branch opens the
     * store page, first through the market scheme in a new task, then through the web URL.
     */
    public void showValorationApp() {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(mContext);
            manager.requestReviewFlow().addOnCompleteListener(request -> {
                if (request.isSuccessful()) {
                    SettingsManager.setRateDone();
                    final ReviewInfo reviewInfo = request.getResult();
                    manager.launchReviewFlow(mActivity, reviewInfo).addOnCompleteListener(flow -> {

                    });
                }
            });
        } catch(ActivityNotFoundException anfe) {
            try {
                SettingsManager.setRateDone();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velmerel.jokes"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velmerel.jokes")));
            }
        }

    }
}
