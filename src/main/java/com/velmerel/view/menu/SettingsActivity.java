/*
 * Builds the settings screen. It binds each row of the layout and wires click handlers that open
 * other screens, external profiles, the store review, web pages or an email draft. It then adjusts
 * which sections are visible and tints the close icon for the saved preferences. Rows that open a
 * screen for a result share the buttonsActive flag, which blocks repeat launches until
 * onActivityResult sets it again. onActivityResult also closes this screen with a result when
 * language or mode changed, so the caller can react. Many taps are logged through MixpanelManager
 * before acting.
 */
package com.velmerel.view.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ShareManager;
import com.velmerel.utils.Utils;
import com.velmerel.view.language.LanguageActivity;
import com.velmerel.view.mode.ModeActivity;
import com.velmerel.view.mute.MuteWordActivity;
import com.velmerel.view.subscription.ManageSubscriptionActivity;
import com.velmerel.view.tags.TagsPreferenceActivity;

public class SettingsActivity extends BaseActivity {


    private ImageView ivClose;
    private RelativeLayout relativeReview;
    private RelativeLayout relativeFeedback;
    private RelativeLayout relativeHelp;
    private RelativeLayout relativePremium;
    private TextView txtPremium;
    private RelativeLayout relativeInstagram;
    private RelativeLayout relativeFacebook;
    private RelativeLayout relativeLanguage;
    private RelativeLayout relativeMode;
    private RelativeLayout relativeTags;
    private RelativeLayout relativeGender;
    private RelativeLayout relativePrivacity;
    private RelativeLayout relativeTerms;
    private RelativeLayout relativeTikTok;
    private RelativeLayout relativePinterest;
    private RelativeLayout relativeTwitter;
    private RelativeLayout relativeInvite;
    private RelativeLayout relativeMore;
    private TextView txtShare;
    private RelativeLayout relativeMute;

    /**
     * Cleared when a row launches a screen for a result and set again in onActivityResult, so a
     * second tap before that screen returns does nothing. It starts true so the first tap works.
     */
    private boolean buttonsActive = true;

    /**
     * Looks up every row and label by id from activity_settings. It must run after setContentView
     * and before setListeners, because each listener is attached to these fields, which stay null
     * until here.
     */
    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        relativeReview = findViewById(R.id.relativeReview);
        relativeFeedback = findViewById(R.id.relativeFeedback);
        relativeHelp = findViewById(R.id.relativeHelp);
        relativePremium = findViewById(R.id.relativePremium);
        txtPremium = findViewById(R.id.txtPremium);
        relativeInstagram = findViewById(R.id.relativeInstagram);
        relativeFacebook = findViewById(R.id.relativeFacebook);
        relativeLanguage = findViewById(R.id.relativeLanguage);
        relativeMode = findViewById(R.id.relativeMode);
        relativeTags = findViewById(R.id.relativeTags);
        relativePrivacity = findViewById(R.id.relativePrivacity);
        relativeTerms = findViewById(R.id.relativeTerms);
        relativeTikTok = findViewById(R.id.relativeTikTok);
        relativePinterest = findViewById(R.id.relativePinterest);
        relativeTwitter = findViewById(R.id.relativeTwitter);
        relativeInvite = findViewById(R.id.relativeInvite);
        relativeMore = findViewById(R.id.relativeMore);
        txtShare = findViewById(R.id.txtShare);
        relativeMute = findViewById(R.id.relativeMute);
        relativeGender = findViewById(R.id.relativeGender);

        // The label gets the manage_premium string in both branches, so the premium state does not
        // change the text shown.
        if (SettingsManager.isPremium()) {
            txtPremium.setText(getString(R.string.manage_premium));
        } else {
            txtPremium.setText(getString(R.string.manage_premium));
        }

        // Placeholder listener, replaced in setListeners()
        relativeHelp.setOnClickListener(view -> {
        });
    }

    /**
     * Only the close icon is tinted, and only in dark mode; in light mode whatever tint the layout
     * gives it is left untouched.
     */
    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose,
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
    }

    /**
     * Returns false when there is no active network, and true only when the active one reports
     * connected; getActiveNetworkInfo is queried once for the null check and again for the state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void loadSections() {
        txtShare.setText(getString(R.string.share_app_name, getString(R.string.app_name)));

        // The language row is always hidden, so its click handler in setListeners has no visible
        // row to receive taps.
        relativeLanguage.setVisibility(View.GONE);

        // Tags are hidden for Spanish. The check ignores case, so "ES" also hides them, and every
        // other language shows the row.
        if (SettingsManager.getLanguage().equalsIgnoreCase("es")) {
            relativeTags.setVisibility(View.GONE);
        } else {
            relativeTags.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces each click handler, including the placeholder bindUI set on the help row. Rows that
     * open a screen for a result check and clear buttonsActive before launching.
     */
    private void setListeners() {
        ivClose.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
        relativeReview.setOnClickListener(view -> {
            goToMarket();
        });
        relativeFeedback.setOnClickListener(view -> {
            sendMail();
        });
        relativeHelp.setOnClickListener(view -> {
            MixpanelManager.registerAction("Settings - FAQ", null, null);
            startActivity(new Intent(SettingsActivity.this, FaqActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });
        relativePremium.setOnClickListener(view -> {
            // The subscription screen only opens with a connection; offline, a short toast asks
            // the user to check it and nothing is launched.
            if (isNetworkConnected()) {
                startActivity(new Intent(SettingsActivity.this, ManageSubscriptionActivity.class));
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            } else {
                Toast.makeText(SettingsActivity.this, getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
        relativeFacebook.setOnClickListener(view -> {
            MixpanelManager.registerAction("Follow - Facebook", null, null);
            // Tries the Facebook app's own link first. If starting it throws, for example because
            // no app handles the scheme, the same page opens through showWebsite instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + getString(R.string.facebook_url))));
            } catch (Exception e) {
                showWebsite(getString(R.string.facebook_url));
            }
        });
        relativeInstagram.setOnClickListener(view -> {
            MixpanelManager.registerAction("Follow - Instagram", null, null);
            // setPackage limits the intent to the Instagram app, so without it installed
            // startActivity throws and the fallback opens the account address.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/_u/" + getString(R.string.instagram_app_id)))
                        .setPackage("com.instagram.android"));
            } catch (Exception e) {
                showWebsite(getString(R.string.instagram_account));
            }
        });
        relativeTikTok.setOnClickListener(view -> {
            MixpanelManager.registerAction("Follow - TikTok", null, null);
            // On any exception from startActivity, the account address opens instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("www.tiktok.com/" + getString(R.string.tiktok_app_id))));
            } catch (Exception e) {
                showWebsite(getString(R.string.tiktok_account));
            }
        });
        relativePinterest.setOnClickListener(view -> {
            MixpanelManager.registerAction("Follow - Pinterest", null, null);
            // Pinterest and Twitter follow the same pattern: first an app URI built from the id
            // string, then the public account address on any exception.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/" + getString(R.string.pinterest_app_id))));
            } catch (Exception e) {
                showWebsite(getString(R.string.pinterest_account));
            }
        });
        relativeTwitter.setOnClickListener(view -> {
            MixpanelManager.registerAction("Follow - Twitter", null, null);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + getString(R.string.twitter_app_id))));
            } catch (Exception e) {
                showWebsite(getString(R.string.twitter_account));
            }
        });
        relativeLanguage.setOnClickListener(view -> {
            MixpanelManager.registerAction("Settings - Language", null, null);
            // With the flag guard, a fast second tap before LanguageActivity returns starts
            // nothing. The request code lets onActivityResult recognise the language result.
            if (buttonsActive) {
                buttonsActive = false;
                startActivityForResult(new Intent(SettingsActivity.this, LanguageActivity.class), MoreActivity.LANGUAGE);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });
        relativeMode.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                // MoreActivity.MODE tags this launch, so a RESULT_OK reply makes this screen
                // finish with change_mode set.
                startActivityForResult(new Intent(SettingsActivity.this, ModeActivity.class), MoreActivity.MODE);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });
        relativeTags.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                // The tags, gender and mute screens all use request code 6, which onActivityResult
                // does not single out. Their return only re-enables the buttons, unless they reply
                // with LANGUAGE_CHANGED.
                startActivityForResult(new Intent(SettingsActivity.this, TagsPreferenceActivity.class), 6);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });
        relativeGender.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                startActivityForResult(new Intent(SettingsActivity.this, GenderIdentityActivity.class), 6);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });
        relativeMute.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                startActivityForResult(new Intent(SettingsActivity.this, MuteWordActivity.class), 6);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });
        relativePrivacity.setOnClickListener(view -> {
            MixpanelManager.registerAction("Settings - Privacy Policy Touched", null, null);
            showWebsite(getString(R.string.privacy_policy_url));
        });
        relativeTerms.setOnClickListener(view -> {
            MixpanelManager.registerAction("Settings - Terms Touched", null, null);
            showWebsite(getString(R.string.terms_and_conditions_url));
        });
        relativeMore.setOnClickListener(view -> {
            MixpanelManager.registerAction("Settings - MonkeyTaps", null, null);
            startActivity(new Intent(SettingsActivity.this, MonkeyTapsActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });
        relativeInvite.setOnClickListener(view -> {
            MixpanelManager.registerAction("Settings - Share this app", null, null);
            // Logs the invite tap and hands the share to ShareManager, then logs Shared as soon as
            // shareAppIntent returns.
            ShareManager.shareAppIntent(this);
            MixpanelManager.registerAction("Shared", null, null);
        });
    }

    /**
     * Opens the address in whatever app handles ACTION_VIEW. There is no catch here, so an
     * exception from startActivity propagates to the caller, including from inside the social
     * rows' catch blocks.
     */
    private void showWebsite(String stringUrl) {
        Uri uri = Uri.parse(stringUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Logs the tap, then asks the Play in-app review API for a review flow; the request completes
     * asynchronously through the listener.
     */
    public void goToMarket() {
        MixpanelManager.registerAction("Settings - Review", null, null);
        try {
            // In-app review flow
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                // Only a successful request goes on. setRateDone runs as soon as ReviewInfo
                // arrives, before the flow is launched, and a failed task ends here with nothing
                // shown.
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    SettingsManager.setRateDone();
                    ReviewInfo reviewInfo = task.getResult();
                    // The completion listener of launchReviewFlow is empty, so the outcome of the
                    // review is not used.
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(newTask -> {
                        // Nothing to do once the flow has finished
                    });
                }
            });
        } catch (ActivityNotFoundException anfe) {
            // Reached only if an ActivityNotFoundException is thrown while creating or requesting
            // the review flow. The app is then marked rated and the store app is opened by its
            // market link in a new task.
            try {
                SettingsManager.setRateDone();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velmerel.jokes"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (ActivityNotFoundException noMarket) {
                // Without a store app to take the market link, the same details page opens over
                // https.
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velmerel.jokes")));
            }
        }
    }

    /**
     * Logs a restore event and shows a toast saying premium was restored; it changes no state
     * itself.
     */
    public void updatePremium() {
        MixpanelManager.registerAction("Purchase Premiu Restore", null, null);
        Toast.makeText(this, getString(R.string.premium_restored), Toast.LENGTH_SHORT).show();
    }

    /**
     * Counterpart to updatePremium: it only shows a toast that there was nothing to restore.
     */
    public void nothingToRestore() {
        Toast.makeText(this, getString(R.string.premium_no_restored), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enabled for every returning screen, whatever its result, so the rows respond again.
        buttonsActive = true;
        if(resultCode == RESULT_OK) {
            // Language screen
            if(requestCode == MoreActivity.LANGUAGE) {
                // A confirmed language result closes settings too, returning RESULT_OK with an
                // empty intent to whoever opened it.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
            }
            // Mode screen
            else if(requestCode == MoreActivity.MODE) {
                Intent intent = new Intent();
                // change_mode lets the caller tell a mode change from a language change, since
                // both come back as RESULT_OK.
                intent.putExtra("change_mode", true);
                setResult(RESULT_OK,intent);
                finish();
                overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
            }
        }
        else if(resultCode == MoreActivity.LANGUAGE_CHANGED) {
            // LANGUAGE_CHANGED is passed up whatever request code it answers, so any child screen
            // reporting it closes settings as well. Any other result code leaves this screen open.
            setResult(MoreActivity.LANGUAGE_CHANGED, new Intent());
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and then the left-to-right slide is applied, the same pair
        // the close button uses.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindUI looks up views. setListeners then replaces bindUI's
        // placeholder, and the section visibility and dark tint are applied last.
        setContentView(R.layout.activity_settings);

        MixpanelManager.registerAction("Settings View", null, null);

        bindUI();
        setListeners();
        loadSections();
        loadDarkMode();
    }

    public void sendMail() {
        MixpanelManager.registerAction("Settings - Email", null, null);

        String emailAddress = getString(R.string.contact_email);
        String subject = getString(R.string.feedback) + " " + getString(R.string.app_name) + " (Android app)";

        // ACTION_SENDTO with a mailto URI keeps the chooser to email apps. The subject is the
        // feedback string, a space, the app name and " (Android app)", URI-encoded.
        Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
        // The body starts with three blank lines for the user's message, followed by the encoded
        // device info from Utils.
        sendEmail.setData(Uri.parse("mailto:" + emailAddress + "?subject=" + Uri.encode(subject)
                + "&body=\n\n\n" + Uri.encode(Utils.getDeviceInfo()) + "\n"));
        startActivity(Intent.createChooser(sendEmail, getString(R.string.send_email)));
    }
}
