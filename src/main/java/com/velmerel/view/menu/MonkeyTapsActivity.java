/*
 * Shows a list of other apps by the same publisher and opens the store page of whichever row is
 * tapped. onCreate binds views, sets listeners, builds one inflated row per entry of
 * secondaryAppList, hides the newsletter row and the extra section label, then applies the
 * dark-mode tint. Each row carries its SecondaryApp as the view tag, and its click handler reads
 * the package name back from that tag to build a store link.
 */
package com.velmerel.view.menu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.SecondaryApp;

import java.util.ArrayList;

public class MonkeyTapsActivity extends BaseActivity {

    //region Widgets
    private ImageView ivClose;
    private LinearLayout llContainer;
    private RelativeLayout relativeNewsLetter;
    private TextView txtMoreSection;
    //endregion

    //region Variables
    private ArrayList<SecondaryApp> secondaryAppList;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monkey_taps);

        MixpanelManager.registerAction("MonkeyTaps View", null, null);

        bindUI();
        setListeners();
        generateUi();
        // loadSections runs after setListeners, so the newsletter row has its listener attached
        // but starts hidden.
        loadSections();
        loadDarkMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    //region UI
    private void bindUI() {
        this.ivClose = findViewById(R.id.ivClose);
        this.llContainer = findViewById(R.id.llContainer);
        this.relativeNewsLetter = findViewById(R.id.relativeNewsLetter);
        this.txtMoreSection = findViewById(R.id.txtMoreSection);
    }

    private void setListeners() {
        this.ivClose.setOnClickListener(v -> {
            this.finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        this.relativeNewsLetter.setOnClickListener(v -> {
            MixpanelManager.registerAction("MonkeyTaps - Newsletter", null, null);
            showWebsite("https://gmail.us3.list-manage.com/subscribe?u=YOUR_MAILCHIMP_USER_ID&id=YOUR_MAILCHIMP_LIST_ID");
        });
    }

    private void loadSections() {
        this.relativeNewsLetter.setVisibility(View.GONE);
        this.txtMoreSection.setVisibility(View.GONE);
    }

    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(this.ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
    }

    @SuppressLint("InflateParams")
    private void generateUi() {
        // The list is rebuilt from scratch on each call and removeAllViews clears old rows, so
        // calling generateUi again does not duplicate entries.
        this.addSecondaryApps();

        this.llContainer.removeAllViews();

        for(SecondaryApp secondaryApp : secondaryAppList) {
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against llContainer; the lint warning for this is suppressed on the method.
            View view = LayoutInflater.from(this).inflate(R.layout.row_apps, null);
            ImageView icon = view.findViewById(R.id.ivOtherAppIcon);
            TextView title = view.findViewById(R.id.txtAppTitle);
            RelativeLayout layout = view.findViewById(R.id.rlMain);

            icon.setImageResource(secondaryApp.appLogoName);
            title.setText(secondaryApp.appName);
            // The click handler gets its app from this tag, so the row and its data stay paired on
            // the view itself.
            layout.setTag(secondaryApp);
            layout.setOnClickListener(v -> {

                SecondaryApp app = (SecondaryApp) v.getTag();
                MixpanelManager.registerAction("MonkeyTaps - Other Apps", null, null);

                try {
                    // Tries the market scheme first; if no installed activity handles it,
                    // startActivity throws ActivityNotFoundException and the same package id is
                    // opened as a web store page instead. For example package com.velmerel.facts
                    // yields details?id=com.velmerel.facts in either form.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.appPackageName)));
                }
            });
            llContainer.addView(view);
        }
    }

    public void addSecondaryApps() {
        // The order of the add calls is the on-screen order of rows; each entry pairs a string
        // resource label, a drawable resource id and the package id used in the store link.
        secondaryAppList = new ArrayList<>();

        SecondaryApp app = new SecondaryApp(getString(R.string.motivation_ad), R.drawable.ic_motivation, "com.velmerel.motivation");
        secondaryAppList.add(app);

        app = new SecondaryApp(getString(R.string.iam_ad), R.drawable.ic_iam, "com.velmerel.iam");
        secondaryAppList.add(app);

        app = new SecondaryApp(getString(R.string.facts_ad), R.drawable.ic_facts, "com.velmerel.facts");
        secondaryAppList.add(app);

        app = new SecondaryApp(getString(R.string.vocabulary_ad), R.drawable.ic_vocabulary, "com.velmerel.vocabulary");
        secondaryAppList.add(app);
    }

    private void showWebsite(String url) {
        // Hands the URL to any activity registered for ACTION_VIEW on that URI.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    //endregion

}
