/*
 * Acts as a menu screen: each row logs an analytics event and opens another screen, and results
 * coming back from some of those screens are passed up to whoever started this one. A
 * buttonsActive flag, cleared by several rows when tapped and set again in onResume and
 * onActivityResult, keeps a fast double tap from launching the same screen twice. loadInformation
 * redraws the favorites count, the Go Premium button and the premium switch from FavoritesManager
 * and SettingsManager, and runs on create, on resume and after the premium switch or Settings
 * changes. onActivityResult decides by request and result code whether to finish and which extras
 * to forward.
 */
package com.velmerel.view.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.flurry.android.FlurryAgent;
import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.favorites.FavoritesActivity;
import com.velmerel.view.mood.MoodSituationActivity;
import com.velmerel.view.past.PastQuotesActivity;
import com.velmerel.view.practice.PracticeCategoriesActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.reminders.RoutinesActivity;
import com.velmerel.view.search.SearchActivity;
import com.velmerel.view.widget.WidgetConfigurationActivity;

public class MoreActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to pick what to
     * forward to the caller.
     */
    public final static int PREMIUM_PURCHASED = 3;
    public final static int LANGUAGE = 2;
    public final static int FAVORITES = 4;
    public final static int MODE = 5;
    public final static int TAGS = 6;
    public final static int MOOD = 7;
    /**
     * Compared with resultCode rather than requestCode, and also sent as this screen's own result
     * code when a child returns it.
     */
    public final static int LANGUAGE_CHANGED = 5;

    //region Widgets
    private Switch sbPremium;
    private ImageView ivArrow;
    private RelativeLayout relativeFavorites;
    private TextView txtFavorites;
    private Button btnGoPremium;

    private RelativeLayout relativeOwn;
    private RelativeLayout relativeSearch;
    private RelativeLayout relativePastQuotes;
    private RelativeLayout relativePractice;
    private RelativeLayout relativeSettings;

    private View linearDivider;
    private ScrollView scrollMenu;
    private RelativeLayout relativeCollections;
    private RelativeLayout relativeWidget;
    private RelativeLayout relativeMood;
    private RelativeLayout relativeReminders;

    //endregion

    //region Variables
    private boolean buttonsActive = true;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        MixpanelManager.registerAction("More View", null, null);

        bindUI();
        setListeners();
        loadInformation();
        loadSections();
        loadDarkMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the guarded rows when the user comes back without a result being delivered,
        // and refreshes values that may have changed in the screens opened from here.
        this.buttonsActive = true;
        loadInformation();
        loadSections();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry analytics session each time the screen stops.
        FlurryAgent.onEndSession(this);
    }

    //region UI
    private void bindUI() {
        this.sbPremium = findViewById(R.id.tbPremium);
        this.ivArrow = findViewById(R.id.ivArrow);
        this.relativeFavorites = findViewById(R.id.relativeFavorites);
        this.txtFavorites = findViewById(R.id.txtFavorites);
        this.btnGoPremium = findViewById(R.id.btnGoPremium);
        this.relativeOwn = findViewById(R.id.relativeOwn);
        this.relativeSearch = findViewById(R.id.relativeSearch);
        this.linearDivider = findViewById(R.id.linearDivider);
        this.scrollMenu = findViewById(R.id.scrollMenu);
        this.relativePastQuotes = findViewById(R.id.relativePastQuotes);
        this.relativePractice = findViewById(R.id.relativePractice);
        this.relativeSettings = findViewById(R.id.relativeSettings);
        this.relativeCollections = findViewById(R.id.relativeCollections);
        this.relativeWidget = findViewById(R.id.relativeWidget);
        this.relativeMood = findViewById(R.id.relativeMood);
        this.relativeReminders = findViewById(R.id.relativeReminders);
    }

    private void setListeners() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        this.ivArrow.setOnClickListener(v -> finish());

        // Only Favorites, Go Premium, History, Practice and Settings use the buttonsActive guard;
        // the other rows can be tapped repeatedly.
        this.relativeFavorites.setOnClickListener(v -> {
            if(this.buttonsActive) {
                this.buttonsActive = false;
                MixpanelManager.registerAction("More - Favorites", null, null);
                // The FAVORITES request code has no branch in onActivityResult, so returning from
                // Favorites only unlocks the rows and refreshes the count.
                startActivityForResult(new Intent(MoreActivity.this, FavoritesActivity.class), FAVORITES);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });

        this.relativeSearch.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Search", null, null);
            startActivity(new Intent(MoreActivity.this, SearchActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        // Writes the premium flag straight to SettingsManager and redraws; loadInformation then
        // sets the switch to the value just stored, which matches its current state, so the
        // listener is not triggered again.
        this.sbPremium.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MixpanelManager.registerAction("More - Go Premium Header", null, null);
            SettingsManager.setPremium(isChecked);
            loadInformation();
        });

        this.btnGoPremium.setOnClickListener(v -> {
            if(this.buttonsActive) {
                this.buttonsActive = false;
                MixpanelManager.registerAction("More - Go Premium Header", null, null);
                Intent intent = new Intent(MoreActivity.this, PremiumActivity.class);
                intent.putExtra("origin", "Button");
                startActivityForResult(intent, PREMIUM_PURCHASED);
            }
        });

        this.relativeOwn.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Add Your Own", null, null);
            startActivity(new Intent(MoreActivity.this, AddYourOwnActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        this.scrollMenu.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // The divider appears only once the menu has scrolled away from the top, e.g. scrollY
            // 0 hides it and any other offset shows it.
            if(scrollMenu.getScrollY() == 0) {
                linearDivider.setVisibility(View.GONE);
            } else {
                linearDivider.setVisibility(View.VISIBLE);
            }
        });

        this.relativePastQuotes.setOnClickListener(v -> {
            if(this.buttonsActive) {
                this.buttonsActive = false;
                MixpanelManager.registerAction("More - History", null, null);

                // Premium users open the history directly; others are sent to PremiumActivity with
                // origin History, and a purchase there comes back under PREMIUM_PURCHASED.
                if(SettingsManager.isPremium()) {
                    startActivity(new Intent(MoreActivity.this, PastQuotesActivity.class));
                    overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
                } else {
                    Intent intent = new Intent(MoreActivity.this, PremiumActivity.class);
                    intent.putExtra("origin", "History");
                    startActivityForResult(intent, PREMIUM_PURCHASED);
                }
            }
        });

        this.relativePractice.setOnClickListener(v -> {
            if(this.buttonsActive) {
                this.buttonsActive = false;
                MixpanelManager.registerAction("More - Practice", null, null);
                // Launched under PREMIUM_PURCHASED, so an OK result from Practice is handled like
                // a purchase: the button is hidden and this screen finishes with RESULT_OK.
                startActivityForResult(new Intent(MoreActivity.this, PracticeCategoriesActivity.class), PREMIUM_PURCHASED);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });

        this.relativeSettings.setOnClickListener(v -> {
            if(this.buttonsActive) {
                this.buttonsActive = false;
                MixpanelManager.registerAction("More - Settings", null, null);
                startActivityForResult(new Intent(MoreActivity.this, SettingsActivity.class), MODE);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });

        this.relativeCollections.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Collections", null, null);
            startActivity(new Intent(MoreActivity.this, CollectionsActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        this.relativeWidget.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Widgets", null, null);
            startActivity(new Intent(MoreActivity.this, WidgetConfigurationActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        this.relativeMood.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Mood", null, null);
            startActivityForResult(new Intent(MoreActivity.this, MoodSituationActivity.class), MOOD);
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        this.relativeReminders.setOnClickListener(v -> {

            MixpanelManager.registerAction("More - Reminders", null, null);
            startActivity(new Intent(MoreActivity.this, RoutinesActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });
    }

    private void loadInformation() {
        // The label is only replaced when there is at least one favorite; with zero favorites the
        // text keeps whatever it showed before, such as the layout's default.
        String favoritesString = getString(R.string.favorites) + " (" + FavoritesManager.getFavoritesCount() + ")";
        if(FavoritesManager.getFavoritesCount() > 0) {
            this.txtFavorites.setText(favoritesString);
        }

        // The Go Premium button is hidden whenever the stored flag says premium and shown
        // otherwise.
        if(SettingsManager.isPremium()) {
            this.btnGoPremium.setVisibility(View.GONE);
        } else {
            this.btnGoPremium.setVisibility(View.VISIBLE);
        }

        this.sbPremium.setChecked(SettingsManager.isPremium());
    }

    private void loadSections() {
    }

    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(this.ivArrow, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
    }
    //endregion

    //region ActivityResults
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset first so every returning child, whatever its result, unlocks the guarded rows.
        this.buttonsActive = true;

        if (resultCode == RESULT_OK) {

            // With RESULT_OK, each matched request code makes this screen finish with RESULT_OK
            // too, so the caller sees the outcome; an unmatched code such as FAVORITES (4) falls
            // through without finishing.
            if (requestCode == PREMIUM_PURCHASED) {
                this.btnGoPremium.setVisibility(View.GONE);
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (requestCode == LANGUAGE) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (requestCode == MODE) {
                // Settings returning OK forwards change_mode set to true, so the screen that
                // opened this one can react after it closes.
                loadInformation();

                Intent intent = new Intent();
                intent.putExtra("change_mode", true);
                setResult(RESULT_OK, intent);
                finish();
            } else if(requestCode == MOOD) {

                // The mood_category flag from MoodSituationActivity is copied into a fresh Intent
                // and forwarded unchanged, defaulting to false when absent.
                boolean result = data.getBooleanExtra("mood_category", false);
                Intent intent = new Intent();
                intent.putExtra("mood_category", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (resultCode == LANGUAGE_CHANGED) {
            // A child reporting LANGUAGE_CHANGED makes this screen close with the same code,
            // passing it one level up.
            setResult(LANGUAGE_CHANGED, new Intent());
            finish();
        }

        // Runs on every return, including the finishing paths, and unlike loadInformation it also
        // writes a zero count, e.g. Favorites (0).
        this.txtFavorites.setText(getString(R.string.favorites) + " (" + FavoritesManager.getFavoritesCount() + ")");
    }
    //endregion
}
