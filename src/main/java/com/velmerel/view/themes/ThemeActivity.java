/*
 * Shows a grid of themes and returns the chosen one to the calling screen as a serializable
 * "theme" extra with RESULT_OK, or opens MakeThemeActivity to build a theme. onCreate binds the
 * views, wires the listeners, starts loading a Google rewarded ad and the shared Facebook
 * interstitial, and fills the grid. A grid tap goes through prepareLoadTheme. That method returns
 * the theme at once for premium users, for temporal premium users and for the default theme, and
 * otherwise opens a reward dialog. The dialog leads to a rewarded video, the interstitial, one of
 * three house-ad dialogs, or PremiumActivity. The reward paths in these dialogs end in
 * rewardEarned, which reads the shared openEditTheme flag to decide whether to open the editor or
 * to return currentTheme.
 */
package com.velmerel.view.themes;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.velmerel.BaseActivity;
import com.velmerel.Quotes;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.NativeAdsManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.NativeAdSection;
import com.velmerel.model.Theme;
import com.velmerel.receivers.NetworkChangeReceiver;
import com.velmerel.utils.Utils;
import com.velmerel.utils.customviews.ViewPagerWrap;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.adapters.NativeAdsSectionViewPagerAdapter;
import com.velmerel.view.themes.adapters.ThemesAdapter;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the adapter's click callback, so each grid tap arrives at recyclerViewListClicked as
 * an index into mThemes.
 */
public class ThemeActivity extends BaseActivity implements ThemesAdapter.RecyclerViewClickListener {

    /**
     * Intent extra key for the quote text. It is read in onCreate and passed on unchanged to
     * MakeThemeActivity.
     */
    public static final String EXTRA_QUOTE = "extra_quote";

    /**
     * Request code for every PremiumActivity launch. A RESULT_OK with this code only redraws the
     * grid through notifyDataSetChanged.
     */
    public static final int PREMIUM_PURCHASED         = 3;

    /**
     * Used both as the request code for the image picker and as the request code for the storage
     * permission.
     */
    private static final int PICK_IMAGE_REQUEST                 = 71;

    private RecyclerView recyclerView;
    private ImageView ivClose;

    private TextView txtSetBackground;
    private TextView txtUnlockAll;

    private ImageView imgButton;
    private TextView txtButton;

    private ThemesAdapter mThemesAdapter;
    /**
     * Backing list for the grid. Index 0 is the blank Theme added in loadData. orderThemesByDay
     * and displayThemes replace this field, and the adapter must hold the same list, or tap
     * positions would point at the wrong entries.
     */
    private ArrayList<Theme> mThemes = new ArrayList<Theme>();

    /**
     * Theme tapped last in the grid. It is null until the first tap and is read by
     * prepareLoadTheme, rewardEarned and the premium button of the reward dialog.
     */
    private Theme currentTheme;

    /**
     * Assigned only in the load callback, so it can be shown only while mRewardedVideoAdLoaded is
     * true.
     */
    private RewardedAd mRewardedVideoAd;
    /**
     * Tells rewardEarned what the pending reward unlocks. It is true when the reward dialog came
     * from the edit link and false when it came from a grid tap.
     */
    private boolean openEditTheme = false;
    /**
     * Holds the newest reward dialog, so the interstitial dismissal and showRewardedVideoAd can
     * close it.
     */
    private AppCompatDialog rewardedDialog;

    /**
     * Style for every AppCompatDialog built here. loadDarkMode switches it to the dark style.
     */
    private int dialogStyle = R.style.DialogStyleLight;

    private String quote = null;

    /**
     * Interstitial instance taken from Quotes. requestNewFacebookInterstitial reloads it after
     * each dismissal.
     */
    private InterstitialAd facebookInterstitialAd;

    /**
     * Registered in prepareRewarded and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private NetworkChangeReceiver myReceiver;

    // Buttons active
    private boolean buttonsActive = true;

    // Rewarded Ad Loaded
    private boolean mRewardedVideoAdLoaded = false;

    // No ad was available on the first try; cleared when the reward dialog goes
    private boolean addCantLoadedSecondTry = false;

    /**
     * Hidden while the scroll view is at the top and shown at any other offset.
     */
    private View linearDivider;

    private NestedScrollView scroll;

    private Button btnUnlockAll;

    /**
     * Next page for the timed auto-advance in showNativeSections. Because it is a field, its value
     * carries over between dialogs.
     */
    private int defaultTabWhenOpen = 1;

    /**
     * The order of steps matters. bindUi must run before setListeners, loadData and loadDarkMode,
     * which all use the bound views. prepareRewarded registers the receiver that onDestroy
     * removes.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_themes);


        // The quote is optional. Without the extra, quote stays null and no quote is forwarded to
        // the editor.
        if (getIntent().hasExtra(ThemeActivity.EXTRA_QUOTE)) {
            quote = getIntent().getStringExtra(ThemeActivity.EXTRA_QUOTE);
        }

        // Register event
        MixpanelManager.registerAction("Themes View", null, null);

        // Records in settings that the themes screen has been opened.
        SettingsManager.setThemesOpen();

        bindUi();

        setListeners();

        prepareRewarded();

        // Load data into the ui
        loadData();

        loadDarkMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlocks the edit and unlock-all actions that were locked when a child activity started,
        // whatever result comes back.
        buttonsActive = true;

        // PREMIUM_PURCHASED results only redraw the grid. Code 1 is the editor: a RESULT_OK from
        // it returns the theme stored by ThemeManager.getEditTheme to this screen's caller and
        // finishes.
        if (requestCode == PREMIUM_PURCHASED) {
            if (resultCode == RESULT_OK) {
                mThemesAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Theme theme = ThemeManager.getEditTheme();
                goBackAndLoadTheme(theme);
            }
        }
    }

    // LOAD VIEW // CONFIGURE THE VIEW

    private void bindUi() {
        // Every view comes from activity_themes. A missing id would leave a null field, and the
        // later calls on it would throw.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        txtSetBackground = (TextView) findViewById(R.id.txtSetBackground);
        txtUnlockAll = (TextView) findViewById(R.id.txtUnlockAll);
        linearDivider = findViewById(R.id.linearDivider);
        scroll = (NestedScrollView) findViewById(R.id.scroll);
        btnUnlockAll = (Button) findViewById(R.id.btnUnlockAll);
        txtButton = (TextView) findViewById(R.id.txtButton);
        imgButton = (ImageView) findViewById(R.id.imgButton);
    }

    /**
     * Listens for connectivity and Wi-Fi state broadcasts through a NetworkChangeReceiver built
     * with this activity.
     */
    private void createNetworkChangeBroadcastReceiver() {
        myReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        this.registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Go to make theme
     */
    private void goMakeTheme() {
        // Register event
        MixpanelManager.registerActionMixpanel(" Edit Theme Touched", null, CategoryManager.getCategorySelected(), ThemeManager.getTheme().getName(), null);

        // Premium or temporal premium opens the editor directly while buttonsActive is set. The
        // flag is cleared here and restored in onActivityResult, so quick repeated taps start the
        // editor only once. Otherwise the reward dialog opens with openEditTheme set, so a reward
        // opens the editor instead of returning a theme.
        if ((SettingsManager.isPremium() || SettingsManager.isTemporalPremium()) && buttonsActive) {
            buttonsActive = false;
            Intent goToMakeTheme = new Intent(this, MakeThemeActivity.class);

            if (quote != null) {
                goToMakeTheme.putExtra(EXTRA_QUOTE, quote);
            }

            // Request code 1 marks the editor. onActivityResult reads ThemeManager.getEditTheme
            // when the editor returns RESULT_OK.
            startActivityForResult(goToMakeTheme, 1);
        } else {
            openEditTheme = true;
            showRewardedOrPremiumDialog();
        }
    }

    /**
     * origin tells PremiumActivity where it was opened from: "Theme" from the unlock button,
     * "NativeAd" from the section-ad dialog.
     */
    private void goPremiumActivity(String origin) {
        Intent goPremium = new Intent(ThemeActivity.this, PremiumActivity.class);
        goPremium.putExtra("origin", origin);

        startActivityForResult(goPremium, PREMIUM_PURCHASED);
    }

    /**
     * Load and change ui elements depending if is dark mode or not
     */
    private void loadDarkMode() {
        // In dark mode the close icon is tinted white and the button icon and label use
        // textColorDark. In light mode those two colours are swapped.
        if (SettingsManager.isDarkMode()) {
            // Change dialog theme
            dialogStyle = R.style.DialogStyleDark;
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));

            txtButton.setTextColor(ContextCompat.getColor(this, R.color.textColorDark));
        } else {
            // Change dialog theme
            dialogStyle = R.style.DialogStyleLight;
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
            ImageViewCompat.setImageTintList(imgButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));

            txtButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Load data into the views
     */
    private void loadData() {
        // setTheme tints the close icon with textColorDark. loadDarkMode runs after loadData in
        // onCreate, so in dark mode that tint is replaced with white.
        setTheme();

        // We get all the themes
        mThemes.clear();
        // We add the empty theme
        mThemes.add(new Theme());
        // The list is now the blank theme at index 0, followed by the themes from AppDataManager
        // in the order they were returned.
        mThemes.addAll(AppDataManager.getThemes(ThemeActivity.this));

        // Tablets get four columns and phones get three.
        int cols = getResources().getBoolean(R.bool.isTablet) ? 4 : 3;

        // Only the entries after the first three are reordered. See orderThemesByDay.
        mThemes = orderThemesByDay();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(ThemeActivity.this, cols);
        mThemesAdapter = new ThemesAdapter(mThemes, ThemeActivity.this, ThemeActivity.this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mThemesAdapter);

        // Passes the same list the adapter already holds, so the positions reported by taps index
        // mThemes directly.
        displayThemes(mThemes);

        showPremiumUi();
    }

    /**
     * Keeps entries 0 to 2 in place, which are the blank theme and the first two loaded themes,
     * and lets ThemeManager reorder the rest. subList(0, 3) needs at least three entries, that is
     * at least two loaded themes. Example: blank, A, B, C, D, E becomes blank, A, B, followed by
     * C, D and E in the order ThemeManager returns them.
     */
    private ArrayList<Theme> orderThemesByDay() {
        ArrayList<Theme> toReturn = new ArrayList<>();

        ArrayList<Theme> firstThemes = new ArrayList<>();
        ArrayList<Theme> secondThemes = new ArrayList<>();

        firstThemes.addAll(mThemes.subList(0, 3));
        secondThemes.addAll(mThemes.subList(3, mThemes.size()));

        toReturn.addAll(firstThemes);

        toReturn.addAll(ThemeManager.orderThemesByDay(secondThemes));

        return toReturn;
    }

    /**
     * Check if is possible to load this theme
     */
    private void prepareLoadTheme() {
        // A theme is free when the user is premium, or when its name matches either default-theme
        // string resource, ignoring case. A free theme is returned at once.
        if (SettingsManager.isPremium() || (currentTheme.getName().equalsIgnoreCase(getString(R.string.default_theme)) || currentTheme.getName().equalsIgnoreCase(getString(R.string.default_th)))) {
            goBackAndLoadTheme(currentTheme);
        } else {
            // Check premium & Rewarded & Quote Only
            if (currentTheme.getName().equalsIgnoreCase("random")) {
                // A theme named "random", in any case, cannot be unlocked by a reward. It goes
                // straight to PremiumActivity with "Random" as extra_theme.
                Intent goPremium = new Intent(ThemeActivity.this, PremiumActivity.class);
                goPremium.putExtra("origin", "Theme");
                goPremium.putExtra("extra_theme", "Random");

                startActivityForResult(goPremium, PREMIUM_PURCHASED);
            } else {
                // Temporal premium unlocks every other theme. Without it, the reward dialog opens
                // with openEditTheme false, so a reward returns currentTheme.
                if (SettingsManager.isTemporalPremium()) {
                    goBackAndLoadTheme(currentTheme);
                } else {
                    openEditTheme = false;
                    showRewardedOrPremiumDialog();
                }
            }
        }
    }

    /**
     * Starts both ad loads as soon as the screen is created, so an ad may already be ready when
     * the watch button in the reward dialog is tapped.
     */
    private void prepareRewarded() {
        loadRewardedVideoAd();

        createNetworkChangeBroadcastReceiver();

        facebookInterstitialAd = Quotes.getFacebookInterstitialAd();

        requestNewFacebookInterstitial();
    }

    /**
     * Loads the shared Facebook interstitial with a listener. Only dismissal acts: closing the
     * interstitial counts as earning the reward, starts temporal premium, and then either opens
     * the editor or returns currentTheme.
     */
    private void requestNewFacebookInterstitial() {
        // Only onInterstitialDismissed has a body. On a load error the ad stays unloaded, and the
        // watch button falls through to the house ads.
        InterstitialAdListener interstitialAdListener = new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The reward dialog is normally still open behind the interstitial. Errors from
                // dismiss are swallowed so that the reload and the reward still run.
                if (rewardedDialog != null && rewardedDialog.isShowing()) {
                    try {
                        rewardedDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                // Loads the next interstitial with a fresh config and a new listener.
                requestNewFacebookInterstitial();

                // Runs after the next load has been requested. It either opens the editor or
                // finishes this screen with currentTheme.
                rewardEarned();
            }
        };

        // Load the interstitial with a config that carries the listener
        facebookInterstitialAd.loadAd(facebookInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withCacheFlags(CacheFlag.ALL).build());
    }

    /**
     * Button click listeners.
     */
    private void setListeners() {
        // The close icon finishes without setting a result.
        ivClose.setOnClickListener(v -> finish());

        txtSetBackground.setOnClickListener(v -> goMakeTheme());

        // Guarded by buttonsActive like the edit link, so repeated taps open PremiumActivity only
        // once until onActivityResult clears the lock.
        txtUnlockAll.setOnClickListener(v -> {
            if (buttonsActive) {
                buttonsActive = false;
                Intent goPremium = new Intent(ThemeActivity.this, PremiumActivity.class);
                goPremium.putExtra("origin", "Theme");
                goPremium.putExtra("extra_suborigin", "Theme - Unlock all");

                startActivityForResult(goPremium, PREMIUM_PURCHASED);
            }
        });

        // Scroll listener
        scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Runs on every scroll change of the window's view tree and compares the current
            // offset with zero.
            if (scroll.getScrollY() == 0) {
                linearDivider.setVisibility(View.GONE);
            } else {
                linearDivider.setVisibility(View.VISIBLE);
            }
        });

        // Unlike the unlock-all text, this button has no buttonsActive guard and sends no
        // suborigin extra.
        btnUnlockAll.setOnClickListener(view -> {
            // Premium page
            goPremiumActivity("Theme");
        });
    }

    // PREMIUM ADS

    /**
     * Premium showing randomly
     */
    private void showPremium() {
        Random rdn = new Random();
        int nextInt = rdn.nextInt(3);
        int number;

        // When both com.velmerel.motivation and com.velmerel.iam are installed, only cases 0 and 1 can be
        // drawn, so the dialog that opens com.velmerel.motivation is never offered. Otherwise each of
        // the three cases is equally likely.
        if (Utils.isPackageInstalled("com.velmerel.motivation", getPackageManager()) && Utils.isPackageInstalled("com.velmerel.iam", getPackageManager())) {
            number = 2;
        } else {
            number = 3;
        }

        // A fresh Random draws the case uniformly from 0 to number minus 1. With number 3, each
        // dialog has a one-in-three chance. With number 2, "Our Apps" and "Sections" each have an
        // even chance.
        int randomInt = new Random().nextInt(number);

        // Each case logs the same event name with a different Identifier value before its dialog
        // opens.
        switch (randomInt) {
            case 0: // Our apps ad
                // Register event
                String EVENT_NAME_PREMIUM_SHOW_AD = "Show Custom App Ad";
                String SUBORIGIN = "Our Apps";
                MixpanelManager.registerAction(EVENT_NAME_PREMIUM_SHOW_AD, "Identifier", SUBORIGIN);

                showNativeOurApps();
                break;
            case 1: // Native In-App Ad
                // Register event
                EVENT_NAME_PREMIUM_SHOW_AD = "Show Custom App Ad";
                SUBORIGIN = "Sections";
                MixpanelManager.registerAction(EVENT_NAME_PREMIUM_SHOW_AD, "Identifier", SUBORIGIN);

                showNativeSections();
                break;
            case 2: // Other app
                // Register event
                EVENT_NAME_PREMIUM_SHOW_AD = "Show Custom App Ad";
                SUBORIGIN = "Native App";
                MixpanelManager.registerAction(EVENT_NAME_PREMIUM_SHOW_AD, "Identifier", SUBORIGIN);

                showNativeApp();
                break;
        }
    }

    /**
     * App Ad
     */
    private void showNativeApp() {
        // Promotes a single app. The dialog is shown only if the activity is not finishing.
        AppCompatDialog howToDialog = new AppCompatDialog(ThemeActivity.this, dialogStyle);
        howToDialog.setContentView(R.layout.dialog_native_app);
        // Touching outside cannot close this dialog. Both the close icon and the download button
        // earn the reward (rewardEarned).
        howToDialog.setCanceledOnTouchOutside(false);

        Button btnDownload = (Button) howToDialog.findViewById(R.id.btnDownload);
        ImageView ivClose = (ImageView) howToDialog.findViewById(R.id.icClose);

        LinearLayout llQuoteView = (LinearLayout) howToDialog.findViewById(R.id.llQuoteView);

        if (SettingsManager.isDarkMode()) {
            // Dark mode swaps the card background. Light mode keeps the background from the
            // layout.
            llQuoteView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }

        // Width
        howToDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ivClose.setOnClickListener(view -> {
            howToDialog.dismiss();
            rewardEarned();
        });

        // The app is opened before the dialog closes and the reward runs. The reward may then
        // finish this screen or start the editor.
        btnDownload.setOnClickListener(v -> {
            Utils.openApp("com.velmerel.motivation", ThemeActivity.this);
            howToDialog.dismiss();
            rewardEarned();
        });

        if (!howToDialog.isShowing() &&
                !ThemeActivity.this.isFinishing()) {
            howToDialog.show();
        }
    }

    /**
     * Our Apps Ad
     */
    private void showNativeOurApps() {
        // Lists several apps. Each entry dismisses the dialog, grants the reward and then opens
        // its app.
        AppCompatDialog howToDialog = new AppCompatDialog(ThemeActivity.this, dialogStyle);
        howToDialog.setContentView(R.layout.dialog_our_apps);
        // Touching outside cancels with no reward. Each app entry and the close icon earn the
        // reward (rewardEarned).
        howToDialog.setCanceledOnTouchOutside(true);

        LinearLayout vocabularyApp = (LinearLayout) howToDialog.findViewById(R.id.relativeVocabulary);
        LinearLayout jokesApp = (LinearLayout) howToDialog.findViewById(R.id.relativeJokes);
        LinearLayout iamApp = (LinearLayout) howToDialog.findViewById(R.id.relativeIam);
        LinearLayout motivationApp = (LinearLayout) howToDialog.findViewById(R.id.relativeMotivation);
        LinearLayout factsApp = (LinearLayout) howToDialog.findViewById(R.id.relativeFacts);

        ImageView ivClose = (ImageView) howToDialog.findViewById(R.id.icClose);

        LinearLayout llQuoteView = (LinearLayout) howToDialog.findViewById(R.id.llQuoteView);

        if (SettingsManager.isDarkMode()) {
            llQuoteView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }

        // Width
        howToDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The com.velmerel.jokes entry is hidden, so its listener below is never reached from the
        // layout.
        jokesApp.setVisibility(View.GONE);

        // The reward runs before the app opens, so this screen's result or editor launch is
        // already under way when the other app starts.
        vocabularyApp.setOnClickListener(v -> {
            howToDialog.dismiss();
            rewardEarned();

            Utils.openApp("com.velmerel.vocabulary", ThemeActivity.this);
        });

        iamApp.setOnClickListener(v -> {
            howToDialog.dismiss();
            rewardEarned();

            Utils.openApp("com.velmerel.iam", ThemeActivity.this);
        });

        jokesApp.setOnClickListener(v -> {
            howToDialog.dismiss();
            rewardEarned();

            Utils.openApp("com.velmerel.jokes", ThemeActivity.this);
        });

        factsApp.setOnClickListener(v -> {
            howToDialog.dismiss();
            rewardEarned();

            Utils.openApp("com.velmerel.facts", ThemeActivity.this);
        });

        motivationApp.setOnClickListener(v -> {
            howToDialog.dismiss();
            rewardEarned();

            Utils.openApp("com.velmerel.motivation", ThemeActivity.this);
        });

        ivClose.setOnClickListener(view -> {
            howToDialog.dismiss();
            rewardEarned();
        });

        if (!howToDialog.isShowing() &&
                !ThemeActivity.this.isFinishing()) {
            howToDialog.show();
        }
    }

    /**
     * Custom Native Ad
     */
    private void showNativeSections() {
        // Shows a swipeable pager of native ad sections from NativeAdsManager with a tab indicator
        // and a premium button. Touching outside closes it without a reward.
        AppCompatDialog howToDialog = new AppCompatDialog(ThemeActivity.this, dialogStyle);
        howToDialog.setContentView(R.layout.dialog_native_sections);
        howToDialog.setCanceledOnTouchOutside(true);

        ViewPagerWrap viewPagerSectionsAd = (ViewPagerWrap) howToDialog.findViewById(R.id.pagerSections);
        TabLayout tabLayoutIndicator = (TabLayout) howToDialog.findViewById(R.id.pagerIndicator);

        Button btnGoPremium = (Button) howToDialog.findViewById(R.id.btnGoPremium);
        ImageView ivClose = (ImageView) howToDialog.findViewById(R.id.icClose);

        LinearLayout llQuoteView = (LinearLayout) howToDialog.findViewById(R.id.llQuoteView);

        ArrayList<NativeAdSection> sections = new ArrayList<>();
        // Copies the sections into a new list, which is handed to the pager adapter.
        sections.addAll(NativeAdsManager.getNativeAdsSection(ThemeActivity.this));

        // We set the viewpager and indicator
        NativeAdsSectionViewPagerAdapter viewPagerSectionsAdapter = new NativeAdsSectionViewPagerAdapter(sections, this);
        viewPagerSectionsAd.setAdapter(viewPagerSectionsAdapter);
        // Keeps every page alive, so the timed auto-advance never has to rebuild a page.
        viewPagerSectionsAd.setOffscreenPageLimit(sections.size());
        tabLayoutIndicator.setupWithViewPager(viewPagerSectionsAd);

        if (SettingsManager.isDarkMode()) {
            llQuoteView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }

        // Width
        howToDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Opens PremiumActivity without closing the dialog and without granting a reward.
        btnGoPremium.setOnClickListener(v -> {
            goPremiumActivity("NativeAd");
        });

        ivClose.setOnClickListener(view -> {
            howToDialog.dismiss();
            rewardEarned();
        });

        // The Handler binds to the looper of the thread that builds the dialog, which is the UI
        // thread, so the Timer's background ticks move the pager on the UI thread.
        final Handler handler = new Handler();

        final Timer timer = new Timer();

        // defaultTabWhenOpen is a field, so the position carries over between dialogs. Starting at
        // 1 and wrapping at 4 gives pages 1, 2, 3, 0, 1 and so on, which assumes four pages. Once
        // the dialog is closed or this screen finishes, the timer stops.
        final Runnable Update = () -> {
            if (!howToDialog.isShowing() || isFinishing()) {
                timer.cancel();
                return;
            }
            // Example: when the field is 4, it is reset to 0, page 0 is shown, and the field
            // becomes 1.
            if (defaultTabWhenOpen == 4) {
                defaultTabWhenOpen = 0;
            }
            viewPagerSectionsAd.setCurrentItem(defaultTabWhenOpen++, true);
        };

        // Advance the pager every two seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2000, 2000);

        if (!howToDialog.isShowing() &&
                !ThemeActivity.this.isFinishing()) {
            howToDialog.show();
        }
    }

    // PREMIUM UI & BTNS

    /**
     * Handle the premium UI elements
     */
    private void showPremiumUi() {
        // Hides the unlock-all link for premium users. Temporal premium alone keeps it visible.
        if (SettingsManager.isPremium()) {
            txtUnlockAll.setVisibility(View.GONE);
        }
    }

    // ADS

    /**
     * Rewarded
     */
    private void showRewardedOrPremiumDialog() {
        // Register event
        MixpanelManager.registerAction("Themes - Rewarded Alert Show", null, null);

        // A new dialog is built on each call and replaces the field, so only the newest dialog can
        // be reached from the ad callbacks.
        rewardedDialog = new AppCompatDialog(ThemeActivity.this, dialogStyle);
        rewardedDialog.setContentView(R.layout.dialog_click_theme);
        rewardedDialog.setCanceledOnTouchOutside(true);

        Button btnAd = (Button) rewardedDialog.findViewById(R.id.watchAd);
        Button btnPremium = (Button) rewardedDialog.findViewById(R.id.goPremium);
        ImageView closeView = (ImageView) rewardedDialog.findViewById(R.id.icClose);
        LinearLayout linearDialog = (LinearLayout) rewardedDialog.findViewById(R.id.linearDialog);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }

        // Width
        rewardedDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        btnAd.setOnClickListener(v -> {
            // Register event
            String EVENT_NAME_SHOW_AD = "Show Ad";
            String EVENT_NAME_REWARDED_SHOW_AD = "Rewarded Ad";
            MixpanelManager.registerAction(EVENT_NAME_SHOW_AD, null, null);
            MixpanelManager.registerAction(EVENT_NAME_REWARDED_SHOW_AD, null, null);

            // Ads are tried in order: the rewarded video first, then the interstitial if it is
            // loaded and not invalidated, then the house-ad fallback.
            if (mRewardedVideoAdLoaded) {
                showRewardedVideoAd();
            } else {
                if (facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                    facebookInterstitialAd.show();
                } else {
                    // No ad available: wait once, then show a custom ad
                    if (!addCantLoadedSecondTry) {
                        // Register event
                        String EVENT_NO_AD_AVAILABLE = "Themes - No ad Available";
                        MixpanelManager.registerAction(EVENT_NO_AD_AVAILABLE, null, null);

                        Toast.makeText(ThemeActivity.this, getString(R.string.ad_not_loaded), Toast.LENGTH_LONG).show();
                        // First miss: a toast, the flag set, and after three seconds a house ad
                        // with the dialog closed. If the dialog is dismissed first, its dismiss
                        // listener clears the flag and the delayed step does nothing.
                        addCantLoadedSecondTry = true;

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            if (addCantLoadedSecondTry) {
                                showPremium();

                                rewardedDialog.dismiss();
                            }
                        }, 3000);
                    } else {
                        // A second tap during the wait shows a house ad at once. Clearing the flag
                        // here stops the delayed step from showing a second one.
                        addCantLoadedSecondTry = false;
                        showPremium();

                        rewardedDialog.dismiss();
                    }
                }
            }
        });

        // Sends the theme tapped last as extra_theme under the request code PREMIUM_PURCHASED,
        // then closes the dialog.
        btnPremium.setOnClickListener(v -> {
            Intent goPremium = new Intent(ThemeActivity.this, PremiumActivity.class);
            goPremium.putExtra("origin", "Theme");
            goPremium.putExtra("extra_theme", currentTheme);

            startActivityForResult(goPremium, PREMIUM_PURCHASED);

            rewardedDialog.dismiss();
        });

        closeView.setOnClickListener(v -> rewardedDialog.dismiss());
        // However the dialog goes, a custom ad still waiting to show is dropped.
        rewardedDialog.setOnDismissListener(dialog -> addCantLoadedSecondTry = false);

        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(closeView, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }

        // Shows the dialog only if it is not already showing and the activity is not finishing.
        if (!rewardedDialog.isShowing() && !ThemeActivity.this.isFinishing()) {
            rewardedDialog.show();
        }
    }

    /**
     * Set when the reward is earned and read when the ad closes, so a reward is granted only once
     * the user has both earned it and closed the ad.
     */
    private boolean rewardedAddSuccess = false;

    /**
     * Rewarded Ad Method
     */
    private void showRewardedVideoAd() {
        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when rewarded video ad has been dismissed.

                super.onAdDismissedFullScreenContent();

                // Closing early without earning leaves the flag false and grants nothing. The flag
                // is cleared before rewardEarned, so a later dismissal cannot grant the reward
                // again.
                if (rewardedAddSuccess) {
                    rewardedAddSuccess = false;

                    rewardEarned();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                super.onAdShowedFullScreenContent();
            }

        });


        // The callback only records that the reward was earned; the dismissal callback above acts
        // on it.
        mRewardedVideoAd.show(ThemeActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewardedAddSuccess = true;

            }
        });

        // Closes the reward dialog once the ad is launched, then starts loading the next rewarded
        // ad, which keeps mRewardedVideoAdLoaded false until that ad arrives.
        rewardedDialog.dismiss();

        loadRewardedVideoAd();
    }

    // BUSINESS LOGIC // MANAGE VIEW

    /**
     * Show dialog.
     */
    private void showStoragePermissionRationale() {
        // Explains the denial. The first button only closes the dialog, and the retry button asks
        // again through requestExternalStoragePermission.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.PermissionsDialog);
        alertBuilder.setTitle(getString(R.string.permission_denied_title));
        alertBuilder.setMessage(getString(R.string.permission_denied_info));
        alertBuilder.setPositiveButton(getString(R.string.permission_denied_sure), (dialog, which) -> dialog.dismiss());
        alertBuilder.setNegativeButton(getString(R.string.permission_denied_retry), (dialog, which) -> {
            requestExternalStoragePermission();
            dialog.dismiss();
        });
        alertBuilder.show();
    }

    /**
     * Action for choosing image.
     */
    public void chooseImage() {
        // Opens a picker limited to JPEG and PNG through EXTRA_MIME_TYPES, and the result comes
        // back with PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE_REQUEST);
    }

    /**
     * Display themes in the adapter
     *
     * @param themes Arraylist of themes
     */
    public void displayThemes(ArrayList<Theme> themes) {
        // Replaces the list that taps index into, and gives the same list to the adapter when the
        // adapter exists, so the two stay in step.
        mThemes = themes;
        if (mThemesAdapter != null) {
            mThemesAdapter.setThemes(themes);
        }
    }

    /**
     * On theme item click listener
     *
     * @param v        View
     * @param position Position clicked
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The position comes from the adapter and indexes mThemes. Position 0 is the blank theme.
        currentTheme = mThemes.get(position);

        // Clear the edit theme. New theme loaded.
        ThemeManager.saveEditTheme(null);

        prepareLoadTheme();
    }

    /**
     * A reward (an ad watched, or a house ad closed or followed) starts temporal premium, then
     * opens the editor when it was asked for, or else returns currentTheme.
     */
    private void rewardEarned() {
        // Temporal premium starts before the branch, so later grid taps pass prepareLoadTheme
        // through isTemporalPremium without another dialog.
        Quotes.startTemporalPremium();
        if (openEditTheme) {
            openEditTheme = false;
            Intent goToMakeTheme = new Intent(ThemeActivity.this, MakeThemeActivity.class);

            if (quote != null) {
                goToMakeTheme.putExtra(EXTRA_QUOTE, quote);
            }

            // Leads to the same request code 1 path as goMakeTheme, but without the buttonsActive
            // lock.
            startActivityForResult(goToMakeTheme, 1);
        } else {
            goBackAndLoadTheme(currentTheme);
        }
    }

    /**
     * Set theme to be loaded and return it as the activity result
     *
     * @param theme Theme
     */
    public void goBackAndLoadTheme(Theme theme) {
        // A null theme is still returned, just without the analytics event.
        if (theme != null) {
            // Register event
            MixpanelManager.registerAction("Selected Theme", "Theme", theme.getName());
        }

        // The caller reads the theme from the "theme" extra. putSerializable requires Theme to be
        // Serializable.
        Bundle extras = new Bundle();
        extras.putSerializable("theme", theme);
        Intent i = new Intent();
        i.putExtras(extras);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * If the user clicks on the Ad view
     *
     * @param view Clicked view
     */
    private void openIamAndLoadTheme(View view) {
        // Grants temporal premium after opening the app and always returns currentTheme. It never
        // opens the editor.
        Utils.openApp("com.velmerel.iam", ThemeActivity.this);

        Quotes.startTemporalPremium();

        goBackAndLoadTheme(currentTheme);
    }

    /**
     * If the user clicks on the Ad view
     *
     * @param view Clicked view
     */
    public void openMotivationAndLoadTheme(View view) {
        // Same steps as openIamAndLoadTheme, for the motivation app.
        Utils.openApp("com.velmerel.motivation", ThemeActivity.this);

        Quotes.startTemporalPremium();

        goBackAndLoadTheme(currentTheme);
    }

    // EXTRA

    /**
     * Loads the data of the ad. We have to load the ads before showing them.
     */
    public void loadRewardedVideoAd() {
        // Marks the old ad as unusable before the request. Only a successful load sets the flag
        // back to true; a failed load leaves it false.
        mRewardedVideoAdLoaded = false;
        final AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedVideoAd = rewardedAd;
                        mRewardedVideoAdLoaded = true;
                    }
                });
    }

    public void requestExternalStoragePermission() {
        // If the permission is already granted, or the device runs below Android 6.0 where no
        // runtime request is made, the picker opens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE_REQUEST);
            } else {
                chooseImage();
            }
        } else {
            chooseImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted first permission opens the picker.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseImage();
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // If a rationale may still be shown, the explanation dialog opens. Otherwise a
                // snackbar appears whose action opens this app's page in the system settings.
                showStoragePermissionRationale();
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.linearMain), getString(R.string.permission_bar_title), Snackbar.LENGTH_LONG);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.white));

                snackbar.setAction(getString(R.string.permission_go_settings), view -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                });

                snackbar.show();
            }
        }
    }

    /**
     * Last method called before deleting the activity from memory
     */
    @Override
    public void onDestroy() {
        // Pairs with the registration in prepareRewarded.
        this.unregisterReceiver(this.myReceiver);

        super.onDestroy();
    }

    /**
     * Sets the close icon tint to textColorDark. It takes no argument, so it does not replace
     * Activity.setTheme(int).
     */
    public void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }
}
