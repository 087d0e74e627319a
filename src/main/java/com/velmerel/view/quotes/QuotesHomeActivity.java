/*
 * Runs the app's main quote feed: it builds a list of raw quote strings and hands it to a vertical
 * ViewPager2 whose pages are QuoteFragment or QuoteVocabularyFragment instances. The list can come
 * from the selected category, a mix of categories, favorites, own quotes, past quotes or a
 * collection, and for non-premium users some entries get a "SHOW AD #" prefix. Menu cards open
 * other screens for a result, and onActivityResult reloads the list, the theme or the whole
 * activity depending on the request code. A share bar captures the screen as a bitmap to share,
 * save or set as wallpaper after a storage permission check. Interstitial and native ads from two
 * networks are preloaded here and handed to fragments on request, with Firebase Remote Config
 * tuning the ad spacing. The quotesList field is the shared state: loadQuotes rebuilds it, and the
 * pager callbacks, getActualQuote and onResume read it by the pager's current position.
 */
package com.velmerel.view.quotes;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.NativeAdListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velmerel.BaseActivity;
import com.velmerel.Quotes;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.MutedWordsManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.PastQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.RemindersManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ShareManager;
import com.velmerel.managers.TagsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.model.Quote;
import com.velmerel.model.Theme;
import com.velmerel.utils.ColorUtils;
import com.velmerel.utils.Constants;
import com.velmerel.utils.FileChooserUtils;
import com.velmerel.utils.Utils;
import com.velmerel.utils.customviews.RateDialog;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.menu.MoreActivity;
import com.velmerel.view.practice.PracticeActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.premium.PremiumOptionsActivity;
import com.velmerel.view.quotes.adapters.QuotesViewPagerAdapter;
import com.velmerel.view.themes.ThemeActivity;
import com.velmerel.view.widget.QuotesWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The current page's fragment is found everywhere by the tag "f" plus the pager position, which is
 * the tag FragmentStateAdapter gives a page when its item id equals its position; the same
 * position also indexes quotesList.
 */
public class QuotesHomeActivity extends BaseActivity {

    private ViewPager2 mPager;
    private QuotesViewPagerAdapter mPagerAdapter;
    /**
     * Last native ad delivered by the AdMob loader. Each delivery replaces it, and it stays null
     * until the first load succeeds.
     */
    private NativeAd nativeAdAdmob;
    /**
     * Set in the Facebook native listener's onAdLoaded; getNativeAdFacebookShow casts it back to a
     * NativeAd.
     */
    private Ad nativeAdFacebook;
    /**
     * Null while an AdMob interstitial is loading or after a failed load, because
     * loadAdmobInterstitial clears it before each request.
     */
    private InterstitialAd admobInterstitialAd;
    /**
     * Comes from the Quotes application object in startAPIs; requestNewFacebookInterstitial loads
     * it again after every dismissal.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Wallpaper target keys: setWallpaperHomeLock switches on them and also sends them to
     * analytics as the "type" value.
     */
    private static final String WALLPAPER_HOME = "home";
    private static final String WALLPAPER_LOCK = "lock";
    private static final String WALLPAPER_LOCK_HOME = "home and lock";
    private ImageView ivThemes;
    private ImageView ivCategories;
    private ImageView ivPractice;
    private ImageView ivStatus;
    private CardView cardPremium;
    private CardView cardCategory;
    private CardView cardThemes;
    private CardView cardProfile;
    private CardView cardPractice;
    private ImageView bg;
    private RelativeLayout relativeMenuBar;
    private LinearLayout linearShare;
    private LinearLayout linearSound;
    private LinearLayout linearCollection;
    private LinearLayout linearLiked;
    private LinearLayout linearDisliked;
    private LinearLayout linearFacebook;
    private LinearLayout linearInstagram;
    private LinearLayout linearTwitter;
    private LinearLayout linearSaveImage;
    private LinearLayout linearMoreShare;
    private LinearLayout linearWhatsapp;
    private LinearLayout linearDislike;
    private LinearLayout linearShareTop;
    private LinearLayout linearWallpaper;
    private LinearLayout linearAddCopyText;
    private ImageView ivBurger;
    private TextView txtCategories;
    private ImageView ivDislike;
    private ImageView ivCollection;
    private ImageView ivSaveImage;
    private ImageView ivWallpaper;
    private ImageView ivSound;
    private LinearLayout linearBrowse;
    private LinearLayout linearBrowseBg;
    private LinearLayout linearBrowseMenuBg;
    private TextView txtBrowseTitle;
    private TextView txtBrowseMessage;
    private ImageView imgArrowCategories;
    private ImageView imgArrowThemes;
    private ViewPager2.OnPageChangeCallback pageChangeListener;
    private ImageView imgFavoriteAnimation;
    private AppCompatDialog shareInstagramDialog;
    private AppCompatDialog feedFavoriteDialog;
    private AppCompatDialog practiceDialog;
    private AppCompatDialog swipeToStartDialog;
    /**
     * Backing list of the pager. loadQuotes replaces it with a new object rather than editing it,
     * and loadAdapter then builds a new adapter around the new list.
     */
    private ArrayList<String> quotesList = new ArrayList<>();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Filled from AppDataManager on the first loadQuotes that finds it empty; used for the feed
     * title and for the practice dialog lookup.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Prefix for the Remote Config keys, derived from the package name in startAPIs.
     */
    private String appName;
    private AdLoader nativeAdLoaderAdmob = null;
    private com.facebook.ads.NativeAd nativeAdLoaderFacebook = null;
    /**
     * Pages between ads for users who rated (and, below, for those who did not). These initial
     * values stay until a config fetch succeeds; getAdRatio picks one of the two.
     */
    private int ratioAppRated = 10;
    private int ratioAppNoRated = 15;
    private BufferedReader reader;
    /**
     * Set by loadDarkMode; every dialog built after that uses this style or dialogStyleSmall.
     */
    private int dialogStyle = R.style.DialogStyleLight;
    /**
     * Set by onNewIntent for launches from the splash screen and cleared by the first pager
     * scroll-state change, so prepareSwipeDialog's delayed check shows the swipe dialog only if
     * the user has not started swiping.
     */
    private boolean fromSplash = false;
    /**
     * Set by each share button before the permission check and read by launchShareType, which may
     * run later from onRequestPermissionsResult once the user answers.
     */
    private String shareType = "WhatsApp";
    /**
     * Blocks a second launch of a child screen: a menu card clears it when it starts a screen for
     * result, and onActivityResult sets it back for any result code, including cancel.
     */
    private boolean buttonsActive = true;
    private TextToSpeech textToSpeech;
    /**
     * Non-null from onResume until onPause; launchShareType unregisters it but leaves the field
     * set.
     */
    ContentObserver screenShootObserver;
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;
    /**
     * Practice level values, put into the practice intent under PRACTICE_TYPE by the three dialog
     * buttons.
     */
    public static final int PRACTICE_QUICK = 1;
    public static final int PRACTICE_REGULAR = 2;
    public static final int PRACTICE_EXPERT = 3;
    public static final String PRACTICE_TYPE = "practice_type";
    public static final String PRACTICE_CATEGORY = "practice_category";
    public static final String PRACTICE_COLLECTION = "practice_collection";
    /**
     * Request code for the premium screens. checkPremiumExpired passes the same number as a
     * literal, so a successful result from either screen goes through the same branch of
     * onActivityResult.
     */
    public static final int PREMIUM_PURCHASED= 3;

    /**
     * Looks up every view. It must run after setContentView and before setListeners, loadQuotes
     * and loadDarkMode, which all use these fields.
     */
    public void bindUI() {
        ivBurger = (ImageView) findViewById(R.id.ivBurger);
        ivThemes = (ImageView) findViewById(R.id.ivThemes);
        ivCategories = (ImageView) findViewById(R.id.ivCategories);
        ivPractice = (ImageView) findViewById(R.id.ivPractice);
        bg = (ImageView) findViewById(R.id.bg);
        cardCategory = (CardView) findViewById(R.id.cardCategory);
        cardThemes = (CardView) findViewById(R.id.cardThemes);
        relativeMenuBar = (RelativeLayout) findViewById(R.id.relativeMenuBar);
        cardPremium = (CardView) findViewById(R.id.cardPremium);
        cardPractice = (CardView) findViewById(R.id.cardPractice);
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        cardProfile = (CardView) findViewById(R.id.cardProfile);
        linearShare = (LinearLayout) findViewById(R.id.linearShare);
        linearSound = (LinearLayout) findViewById(R.id.linearSound);
        linearCollection = (LinearLayout) findViewById(R.id.linearCollection);
        linearLiked = (LinearLayout) findViewById(R.id.linearLiked);
        imgFavoriteAnimation = (ImageView) findViewById(R.id.imgFavoriteAnimation);
        linearDisliked = (LinearLayout) findViewById(R.id.linearDisliked);
        linearDislike = (LinearLayout) findViewById(R.id.linearDislike);
        linearInstagram = (LinearLayout) findViewById(R.id.linearInstagram);
        linearTwitter = (LinearLayout) findViewById(R.id.linearTwitter);
        linearFacebook = (LinearLayout) findViewById(R.id.linearFacebook);
        linearSaveImage = (LinearLayout) findViewById(R.id.linearSaveImage);
        linearMoreShare = (LinearLayout) findViewById(R.id.linearMoreShare);
        linearWhatsapp = (LinearLayout) findViewById(R.id.linearWhatsapp);
        txtCategories = (TextView) findViewById(R.id.txtCategories);
        ivDislike = (ImageView) findViewById(R.id.ivDislike);
        ivCollection = (ImageView) findViewById(R.id.ivCollection);
        ivSaveImage = (ImageView) findViewById(R.id.ivSaveImage);
        ivSound = (ImageView) findViewById(R.id.ivSound);
        ivWallpaper = (ImageView) findViewById(R.id.ivWallpaper);
        linearWallpaper = (LinearLayout) findViewById(R.id.linearWallpaper);
        linearShareTop = (LinearLayout) findViewById(R.id.linearShareTop);
        linearAddCopyText = (LinearLayout) findViewById(R.id.linearAddCopyText);
        txtBrowseTitle = (TextView) findViewById(R.id.txtBrowseTitle);
        txtBrowseMessage = (TextView) findViewById(R.id.txtBrowseMessage);
        imgArrowCategories = (ImageView) findViewById(R.id.imgArrowCategories);
        imgArrowThemes = (ImageView) findViewById(R.id.imgArrowThemes);
        linearBrowseBg = (LinearLayout) findViewById(R.id.linearBrowseBg);
        linearBrowseMenuBg = (LinearLayout) findViewById(R.id.linearBrowseMenuBg);
        linearBrowse = (LinearLayout) findViewById(R.id.linearBrowse);
        mPager = (ViewPager2) findViewById(R.id.viewpager);
        // Vertical orientation makes the feed move one quote per swipe up or down.
        mPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        cardProfile.setClickable(true);
        cardThemes.setClickable(true);
        cardCategory.setClickable(true);
        ivPractice.setClickable(true);
        cardCategory.setClickable(false);

        cardPremium.setClickable(true);
        // Hides the premium card for premium users and shows it for everyone else.
        updateViewPremium();
        linearSound.setVisibility(View.VISIBLE);
    }

    /**
     * Menu cards react only while the menu bar is fully shown (alpha exactly 1) and while
     * buttonsActive is set. The share-bar buttons only record shareType and then go through the
     * permission check.
     */
    public void setListeners() {
        cardProfile.setOnClickListener(v -> {
            hideBrowseDialog();
            // The bar fades through changeIconsVisibility, so a tap while it is hidden or still
            // fading fails this exact comparison and is ignored.
            if (relativeMenuBar.getAlpha() == 1) {
                if (buttonsActive) {
                    buttonsActive = false;
                    startActivityForResult(new Intent(this, MoreActivity.class), Constants.RESPONSE_MOREACTIVITY);
                }
            }
        });

        cardThemes.setOnClickListener(v -> {
            hideBrowseDialog();
            if (relativeMenuBar.getAlpha() == 1) {
                if (buttonsActive) {
                    CategoryManager.setNewTheme(false);
                    buttonsActive = false;
                    MixpanelManager.registerActionMixpanel("Theme Button", null, CategoryManager.getCategorySelected(),
                            ThemeManager.getTheme().getName(), null);
                    // The quote on screen is passed to the theme picker. If the current page holds
                    // neither fragment type, no screen is started.
                    Fragment f = getSupportFragmentManager().
                            findFragmentByTag("f" + mPager.getCurrentItem());
                    if (f instanceof QuoteFragment) {
                        Intent i = new Intent(this, ThemeActivity.class);
                        i.putExtra("extra_quote", ((QuoteFragment) f).getQuote());
                        startActivityForResult(i, Constants.RESPONSE_THEMES);
                    } else if (f instanceof QuoteVocabularyFragment) {
                        Intent i = new Intent(this, ThemeActivity.class);
                        i.putExtra("extra_quote", ((QuoteVocabularyFragment) f).getQuote());
                        startActivityForResult(i, Constants.RESPONSE_THEMES);
                    }
                }
            }

        });
        cardCategory.setOnClickListener(v -> {
            hideBrowseDialog();
            if (relativeMenuBar.getAlpha() == 1) {
                if (buttonsActive) {
                    buttonsActive = false;
                    CategoryManager.setNewCategory(false);
                    startActivityForResult(new Intent(this, CategoriesActivity.class), Constants.RESPONSE_CATEGORIES);
                }
            }
        });
        // Unlike the other cards, premium works even while the menu bar is faded out.
        cardPremium.setOnClickListener(v -> {
            hideBrowseDialog();
            if (buttonsActive) {
                goPremium("Button");
            }
        });
        ivPractice.setOnClickListener(v -> {
            hideBrowseDialog();
            if (relativeMenuBar.getAlpha() == 1) {
                if (buttonsActive) {
                    // Picks the practice source. With no own mix, a plain category id is matched
                    // against categories, and an id with "collection_" is resolved to its
                    // collection. With an own mix, both arguments are null and the dialog shows
                    // the mix title. A plain id that matches no category opens nothing.
                    if (CategoryManager.getCategoriesOwnMix().isEmpty()) {
                        if (!CategoryManager.getCategorySelected().contains("collection_")) {
                            for (Category category : categories) {
                                if (category.getId().equals(CategoryManager.getCategorySelected())) {
                                    showPracticeDialog(category, null);
                                    break;
                                }
                            }
                        } else {
                            // split("collection_") on an id such as "collection_Morning" gives
                            // ["", "Morning"], so index 1 is the collection name.
                            showPracticeDialog(null, CollectionsManager.
                                    getCollectionByName(CategoryManager.getCategorySelected().split("collection_")[1]));
                        }
                    } else {
                        showPracticeDialog(null, null);
                    }
                }
            }
        });
        // A quote page speaks its text plus author, built by getActualQuote. A vocabulary page
        // speaks only its word.
        linearSound.setOnClickListener(v -> {
            Fragment f = getSupportFragmentManager().
                    findFragmentByTag("f" + mPager.getCurrentItem());
            if (f instanceof QuoteFragment) {
                doSpeech(getActualQuote());
            } else if (f instanceof QuoteVocabularyFragment) {
                doSpeech(((QuoteVocabularyFragment) f).getQuoteWord());
            }
        });

        linearCollection.setOnClickListener(v -> {
            Fragment fragment = getSupportFragmentManager().
                    findFragmentByTag("f" + mPager.getCurrentItem());
            if (fragment instanceof QuoteFragment) {
                QuoteFragment quoteFragment = (QuoteFragment) fragment;
                MixpanelManager.registerActionMixpanel("Add To Collection Touched", quoteFragment.getQuote(), CategoryManager.getCategorySelected(),
                        ThemeManager.getTheme().getName(), null);
                Intent i = new Intent(this, CollectionsActivity.class);
                // The ad marker is stripped so the collection stores the plain quote string. The
                // vocabulary branch below passes its quote unchanged.
                i.putExtra("extra_quote", quoteFragment.getQuote().replace("SHOW AD #", ""));
                startActivity(i);

            } else if (fragment instanceof QuoteVocabularyFragment) {
                QuoteVocabularyFragment vocabularyFragment = (QuoteVocabularyFragment) fragment;
                MixpanelManager.registerActionMixpanel("Add To Collection Touched", vocabularyFragment.getQuote(), CategoryManager.getCategorySelected(),
                        ThemeManager.getTheme().getName(), null);
                Intent i = new Intent(this, CollectionsActivity.class);
                i.putExtra("extra_quote", vocabularyFragment.getQuote());
                startActivity(i);
            }
            // Toggles the share bar, which closes it when this button was tapped from the open
            // bar.
            hideShowShareMenu();
        });
        // Each share button below sets shareType first, because launchShareType reads it after the
        // permission check.
        linearDislike.setOnClickListener(v -> reportQuote());
        linearInstagram.setOnClickListener(v -> {
            shareType = "Instagram";
            requestExternalStoragePermission();
        });
        linearFacebook.setOnClickListener(v -> {
            shareType = "Facebook";
            requestExternalStoragePermission();
        });
        linearTwitter.setOnClickListener(v -> {
            shareType = "Twitter";
            requestExternalStoragePermission();
        });
        linearSaveImage.setOnClickListener(v -> {
            shareType = "Save Image";
            requestExternalStoragePermission();
        });
        linearMoreShare.setOnClickListener(v -> {
            shareType = "Other";
            requestExternalStoragePermission();
        });
        linearWhatsapp.setOnClickListener(v -> {
            shareType = "WhatsApp";
            requestExternalStoragePermission();
        });
        // Separate home and lock wallpapers need the flag-based setBitmap from API 24 (N). Older
        // versions skip the dialog and set one wallpaper through the both-screens path.
        linearWallpaper.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showWallpaperDialog();
            } else {
                setWallpaperHomeLock(WALLPAPER_LOCK_HOME);
            }
        });
    }

    /**
     * The order of these steps matters. startAPIs starts config and ad loads first. bindUI must
     * precede everything that touches views. loadQuotes builds the feed, and with it the adapter
     * and theme, before the launch intent is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        startAPIs();
        bindUI();
        setListeners();
        loadQuotes(null);
        requestNativeAdAdmob();
        requestNativeAdFacebook();
        loadDarkMode();
        initSpeech();
        checkPremiumExpired();
        showInitialDialogs();
        // Passes the launch intent through the same handling as later intents. Notification,
        // widget or selected-quote extras then reload the feed a second time with that quote
        // first.
        onNewIntent(getIntent());
        loadLinearShare();
        Quotes.getMixpanelAPI().getPeople().showNotificationIfAvailable(this);
    }

    /**
     * A false premium flag combined with a stored subscription means the subscription lapsed. The
     * flag is cleared so the prompt shows only once, and request code 3 routes a successful
     * purchase to the PREMIUM_PURCHASED branch.
     */
    private void checkPremiumExpired() {
        if (!SettingsManager.isPremium() && SettingsManager.haveSubscription()) {
            SettingsManager.setHaveSubscription(false);
            MixpanelManager.registerAction("Premium - Others Touched", null, null);
            Intent i = new Intent(this, PremiumOptionsActivity.class);
            i.putExtra("origin", "Premium expired");
            i.putExtra("toast_message", getString(R.string.subscription_expired));
            startActivityForResult(i, 3);
        }
    }

    /**
     * The Facebook ad is preferred when it is loaded and not invalidated, and its reload is
     * chained on dismissal. Otherwise the held AdMob ad is shown and a new AdMob load starts at
     * once.
     */
    public void showIntersticialAd() {
        MixpanelManager.registerAction("Show Ad", null, null);
        MixpanelManager.registerAction("Interstitial Ad", null, null);
        if (facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
            showAd(false);
        } else {
            showAd(true);
            loadAdmobInterstitial();
        }
    }

    /**
     * Shows the ad after 200 ms on the main looper. With admobFirst set, a held AdMob ad is shown
     * and the Facebook one is skipped. Otherwise, or if no AdMob ad is held, the Facebook ad is
     * shown only when loaded. The AdMob ad is taken now, since showIntersticialAd starts a new
     * load, which clears the field, before the delayed show runs.
     */
    private void showAd(boolean admobFirst) {
        InterstitialAd admobAd = admobInterstitialAd;
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (admobFirst) {
                    if (admobAd != null) {
                        admobAd.show(this);
                        return;
                    }
                }
                if (facebookInterstitialAd != null) {
                    if (facebookInterstitialAd.isAdLoaded()) {
                        facebookInterstitialAd.show();
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startScreenShootDetection() {
        // The observer runs on the main looper because onChange touches views.
        screenShootObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            // With notifyForDescendants set at registration, each new image row fires this with
            // its own URI, such as the images base URI plus "/1234". That URI matches the pattern;
            // the base URI alone does not.
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/[0-9]+")) {
                    // Acts only while the share bar is closed, so repeated notifications for one
                    // capture open it and never toggle it shut again.
                    if (linearShare.getVisibility() == View.GONE) {
                        MixpanelManager.registerAction("Screenshotted", null, null);
                        hideShowShareMenu();
                    }
                }
                super.onChange(selfChange, uri);
            }
        };
        // Registered with descendants included, so inserts under the images collection are
        // reported, not only changes to the collection URI itself.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenShootObserver);
    }

    /**
     * The battery dialog needs four conditions together: API above 29 (Q), a shown-count of 0, the
     * app not exempt from battery optimization, and an active routine. Every other case goes
     * straight to the swipe dialog flow.
     */
    private void showInitialDialogs() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && RemindersManager.getRemindersBatteryOptimizationShowed() == 0
                && !powerManager.isIgnoringBatteryOptimizations("com.velmerel.jokes")
                && RoutinesManager.haveActiveRoutine()
        ){
            showOptimizationBatteryDialog();
        } else {
            prepareSwipeDialog();
        }
        // Non-premium users with a stored access date get the premium screen at most once per two
        // days, because the stored date is moved to today whenever the screen opens.
        if (!SettingsManager.isPremium() && SettingsManager.getDateAccessApp() != null) {
            Date dateAccess = Utils.formatDate(SettingsManager.getDateAccessApp());
            Calendar today = Calendar.getInstance();
            long diff = today.getTime().getTime() - dateAccess.getTime();
            // TimeUnit.DAYS.convert truncates, so a gap of 47 hours counts as 1 day and shows
            // nothing, while 48 hours or more counts as 2 and opens the premium screen.
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 2) {
                // Stored as a yyyyMMdd day string; the next two-day gap is measured from it.
                SettingsManager.setDateAccessApp(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                goPremium("Ad");
            }
        }
    }

    /**
     * Either button ends at the swipe dialog. Cancel goes through prepareSwipeDialog with its
     * timing rules, while the settings button shows the swipe dialog at once behind the settings
     * screen.
     */
    private void showOptimizationBatteryDialog() {
        new AlertDialog.Builder(this, dialogStyleSmall)
                .setMessage(getString(R.string.dialog_battery, getString(R.string.app_name)))
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                    prepareSwipeDialog();
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.routines_information_button), (dialog, id) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                    showSwipeDialog();
                })
                .show();
        // Bumped as soon as the dialog is shown, so the count is no longer 0 and
        // showInitialDialogs never offers the dialog again.
        RemindersManager.addRemindersBatteryOptimizationShowed();
    }

    /**
     * Stops current speech and releases the engine created in initSpeech.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(textToSpeech != null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Extras are checked in a fixed order and the first match wins. A notification message, a
     * selected quote or a widget message reloads the feed with that quote first. The muted extra
     * reloads without one, so newly muted words are filtered. The splash extra sets the flag for
     * the swipe dialog, and any other extras are only logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(Constants.EXTRA_NOTIFICATION_MESSAGE)) {
                // Read through the untyped get and cast. A null value under the key skips the
                // reload entirely.
                String message = (String) extras.get(Constants.EXTRA_NOTIFICATION_MESSAGE);
                if (message != null) {
                    MixpanelManager.registerAction("Feature Reminder - Launch from Reminder", "Quote", message);
                    MixpanelManager.registerAction("Launch from quote", "Quote", message);
                    loadQuotes(message);
                }
            } else if (extras.getString("quote_selected") != null) {
                String message = extras.getString("quote_selected");
                MixpanelManager.registerAction("Launch from quote", "Quote", message);
                loadQuotes(message);
            } else if (extras.containsKey(Constants.EXTRA_NEW_MUTED)) {
                loadQuotes(null);
            } else if (extras.containsKey("widget_message")) {
                String message = (String) extras.get("widget_message");
                if (message != null) {
                    MixpanelManager.registerAction("Launch from widget", "Quote", message);
                    MixpanelManager.registerAction("Launch from quote", "Quote", message);
                    loadQuotes(message);
                }
            } else if (extras.containsKey("from_splash")) {
                fromSplash = true;
            } else {
                MixpanelManager.registerAction("Launch from quote", null, null);
            }
        }
    }

    /**
     * buttonsActive is reset before anything else, so the menu works again after any return,
     * including a cancelled one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        buttonsActive = true;
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.RESPONSE_THEMES) {
                // loadTheme rebuilds the adapter, which sends the pager back to page 0. That is
                // why the position is saved first and restored without animation.
                Theme theme = (Theme) data.getExtras().getSerializable("theme");
                ThemeManager.saveThemeData(theme);
                int item = mPager.getCurrentItem();
                loadTheme(theme);
                mPager.setCurrentItem(item, false);
            } else if (requestCode == Constants.RESPONSE_CATEGORIES) {
                CategoryManager.setCategorySelected(CategoryManager.getCategorySelected());
                loadQuotes(null);
            } else if (requestCode == Constants.RESPONSE_MOREACTIVITY) {
                // From the more screen: "change_mode" recreates the activity, "mood_category" set
                // to true reloads the feed, and a result with neither extra does both. A null data
                // intent does nothing.
                if (data != null) {
                    if (data.hasExtra("change_mode")) {
                        reloadTheme();
                    } else if (data.hasExtra("mood_category")) {
                        if (data.getBooleanExtra("mood_category", false)) {
                            CategoryManager.setCategorySelected(CategoryManager.getCategorySelected());
                            loadQuotes(null);
                        }
                    } else {
                        loadQuotes(null);
                        reloadTheme();
                    }
                }
            } else if (requestCode == PREMIUM_PURCHASED) {
                loadQuotes(null);
                updateViewPremium();
            }
        } else if (resultCode == Constants.RESPONSE_LANGUAGE_CHANGED) {
            finish();
        } else {
            // Any other result may follow a tag change. Tags affect only ids containing "quotes"
            // in loadQuotes, so only those reload, and the flag is cleared either way.
            if (SettingsManager.isUpdatedTags()) {
                if (CategoryManager.getCategorySelected().contains("quotes")) {
                    loadQuotes(null);
                }
                SettingsManager.setUpdatedTags(false);
            }
        }
    }

    /**
     * recreate runs onCreate again, which reapplies dark mode, dialog styles and the stored theme.
     */
    private void reloadTheme() {
        recreate();
    }


    /**
     * QUEUE_FLUSH cuts off anything still being spoken, and a null quote is ignored. API 21+ uses
     * the four-argument speak, earlier versions the older three-argument form.
     */
    public void doSpeech(String quote) {
        if (quote != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(quote, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                textToSpeech.speak(quote, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Requests the named engine package. The language comes from the settings language code and is
     * applied only after a successful init; on failure the engine keeps its own default.
     */
    private void initSpeech() {
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(new Locale(SettingsManager.getLanguage()));
            }
        }, "com.google.android.tts");
    }

    /**
     * Example: with the fetched default of 8 for rated users, addAds places an ad every 8 quotes;
     * before any fetch succeeds the field values 10 and 15 apply.
     */
    public int getAdRatio() {
        if (SettingsManager.isRateDone()) {
            return ratioAppRated;
        } else {
            return ratioAppNoRated;
        }
    }

    /**
     * Tints the share bar icons white in dark mode and dark grey otherwise, and selects the dialog
     * styles that every later dialog uses.
     */
    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            linearShare.setBackground(getResources().getDrawable(R.drawable.bg_rounded_more_dark));
            ImageViewCompat.setImageTintList(ivDislike, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivCollection, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivSaveImage, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivSound, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivWallpaper, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            dialogStyle = R.style.DialogStyleDark;
            dialogStyleSmall = R.style.DialogStyleSmallDark;
        } else {
            linearShare.setBackground(getResources().getDrawable(R.drawable.bg_rounded_more));
            dialogStyle = R.style.DialogStyleLight;
            ImageViewCompat.setImageTintList(ivDislike, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_dark)));
            ImageViewCompat.setImageTintList(ivCollection, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_dark)));
            ImageViewCompat.setImageTintList(ivSaveImage, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_dark)));
            ImageViewCompat.setImageTintList(ivSound, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_dark)));
            ImageViewCompat.setImageTintList(ivWallpaper, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey_dark)));
            dialogStyleSmall = R.style.DialogStyleSmallLight;
        }
    }

    /**
     * Each of these three helpers appends its source and reshuffles the whole list, so the
     * single-category feed comes out in random order.
     */
    private void addPastQuotes() {
        quotesList.addAll(PastQuotesManager.getPastQuotes());
        Collections.shuffle(quotesList);
    }

    private void addOwnQuotes() {
        quotesList.addAll(OwnQuotesManager.getOwnQuotes());
        Collections.shuffle(quotesList);
    }

    private void addFavoriteQuotes() {
        quotesList.addAll(FavoritesManager.getFavorites());
        Collections.shuffle(quotesList);
    }

    /**
     * Takes the collection whose "collection_" + name is the id. The list is shuffled even when
     * nothing matched.
     */
    private void addCollectionQuotes(String cat) {
        for (Collection collection : CollectionsManager.getCollections()) {
            if (("collection_" + collection.getName()).equals(cat)) {
                quotesList.addAll(collection.getQuotes());
                break;
            }
        }
        Collections.shuffle(quotesList);
    }

    /**
     * Marks ad pages by prefixing "SHOW AD #" to the quote at that position. Example:
     * getQuotesBeforeAds 2 gives a first index of 5; with a ratio of 15, positions 5, 20, 35 and
     * so on are marked, because count grows after each hit.
     */
    private void addAds() {
        ArrayList<String> listFinal = new ArrayList<>();
        int count = 0;
        for (String quote : quotesList) {
            // The quotes-before-ads counter drops on every page selection, so the first ad moves
            // closer the more the user reads; the +3 keeps at least three pages ahead of it while
            // the counter is not negative.
            int index = SettingsManager.getQuotesBeforeAds() + 3;
            if (quotesList.indexOf(quote) == index || quotesList.indexOf(quote) == (index + (getAdRatio() * count))) {
                count++;
                listFinal.add("SHOW AD #" + quote);
            } else {
                listFinal.add(quote);
            }
        }
        quotesList.clear();
        quotesList.addAll(listFinal);
    }

    /**
     * Rebuilds the feed from scratch for the current selection. With no own mix (mixMode 0) a
     * single id is loaded and the header shows its title; with a mix every mix id is loaded and
     * the header reads the mix label. The list then gets the optional first quote and ad markers,
     * after which the adapter and theme are applied.
     */
    public void loadQuotes(String firstQuote) {
        quotesList = new ArrayList<>();
        int mixMode;
        ArrayList<Category> mixCategories = CategoryManager.getCategoriesOwnMix();
        ArrayList<String> categoryIds = new ArrayList<>();
        boolean addMuted;
        String title;
        if (mixCategories.isEmpty()) {
            mixMode = 0;
            categoryIds.add(CategoryManager.getCategorySelected());
            // Categories are read once and reused for titles and for the practice lookup.
            if (categories.isEmpty()) {
                categories = AppDataManager.getInformation(this).getCategories();
            }
            title = null;
            addMuted = false;
            // Title lookup order: own quotes, past quotes, favorites (whose id carries the
            // language-file suffix), a plain category from categories, and finally a collection
            // name after the "collection_" prefix.
            if (CategoryManager.getCategorySelected().contains(getString(R.string.my_own_category_id))) {
                title = getString(R.string.my_own);
            } else if (CategoryManager.getCategorySelected().contains(getString(R.string.past_quotes_category_id))) {
                title = getString(R.string.past_quotes);
            } else if (CategoryManager.getCategorySelected()
                    .equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())) {
                title = getString(R.string.favorites);
            } else if (!CategoryManager.getCategorySelected().contains("collection_")) {
                for (Category cat : categories) {
                    if (cat.getId().equals(CategoryManager.getCategorySelected())) {
                        title = cat.getTitle();
                        break;
                    }
                }
            } else {
                title = CategoryManager.getCategorySelected().split("collection_")[1];
            }
            // A plain id that matches no category leaves the title null, so the generic type label
            // is shown.
            if (title == null) {
                txtCategories.setText(getString(R.string.type_general));
            } else {
                txtCategories.setText(title);
            }
        } else {
            // In a mix every id goes into categoryIds, and the loop below receives the full id
            // list for each source.
            for (Category category : mixCategories) {
                categoryIds.add(category.getId());
            }
            txtCategories.setText(getString(R.string.type_mix));
            mixMode = 1;
            addMuted = false;
        }

        // In single mode each id picks one source: favorites, a collection, own quotes, past
        // quotes, or a raw resource file. Only the file sources set addMuted, so muted-word
        // filtering applies to file content alone.
        for (String cat : categoryIds) {
            if (mixMode == 0) {
                if (cat.contains(getString(R.string.favorites_category))) {
                    addFavoriteQuotes();
                } else if (cat.contains("collection_")) {
                    addCollectionQuotes(cat);
                } else if (cat.equals(getString(R.string.my_own_category_id))) {
                    addOwnQuotes();
                } else if (cat.equals(getString(R.string.past_quotes_category_id))) {
                    addPastQuotes();
                } else {
                    // For a "quotes" id outside Spanish: with no selected tags and gender "not
                    // say", the language's general raw file is read with read quotes removed and
                    // the rest sorted; otherwise the quotes of the selected tags are used with
                    // read quotes removed.
                    if (cat.contains("quotes") && !SettingsManager.getLanguage().equalsIgnoreCase("es")) {
                        if (TagsManager.getSelectedTags(this).isEmpty() && SettingsManager.getGender().equals("not say")) {
                            quotesList = QuotesManager.addQuotesFromFile
                                    (this, getResources().getIdentifier("quotes" + SettingsManager.getLanguageFiles(),
                                            "raw", getPackageName()), quotesList);
                            quotesList = QuotesManager.removeReadQuotesAndSort(quotesList);
                        } else {
                            quotesList.addAll(TagsManager.getQuotesFromSelectedTags(this));
                            quotesList = QuotesManager.removeReadQuotes(quotesList);
                        }
                    } else {
                        // Any other id is taken as the name of a raw resource; getIdentifier
                        // returns 0 when no resource has that name.
                        quotesList = QuotesManager.addQuotesFromFile(this, getResources().
                                getIdentifier(cat, "raw", getPackageName()), quotesList);
                        quotesList = QuotesManager.removeReadQuotesAndSort(quotesList);
                    }
                    addMuted = true;
                }
            } else {
                if (cat.contains(getString(R.string.favorites_category))) {
                    quotesList = QuotesManager.addQuotesFromOwnFavoritePast(FavoritesManager.getFavorites(), categoryIds, quotesList);
                } else if (cat.equals(getString(R.string.my_own_category_id))) {
                    quotesList = QuotesManager.addQuotesFromOwnFavoritePast(OwnQuotesManager.getOwnQuotes(), categoryIds, quotesList);
                } else if (cat.equals(getString(R.string.past_quotes_category_id))) {
                    quotesList = QuotesManager.addQuotesFromOwnFavoritePast(PastQuotesManager.getPastQuotes(), categoryIds, quotesList);
                } else {
                    quotesList = QuotesManager.addQuotesFromFileOwnMix(this, cat, categoryIds, quotesList);
                    addMuted = true;
                }
                quotesList = QuotesManager.removeReadQuotes(quotesList);
            }
            // Once a file source sets addMuted it stays set for later ids, and each removal pass
            // covers the whole list built so far.
            if (addMuted) {
                quotesList = QuotesManager.removeMutedQuotes(quotesList);
            }
        }
        // Mix results are shuffled so the categories interleave; single selections keep the order
        // their manager calls produced.
        if (mixMode != 0) {
            Collections.shuffle(quotesList);
        }
        // A non-empty firstQuote goes to position 0 before ad markers are placed; an empty string
        // is treated like null.
        if (firstQuote != null) {
            if (!firstQuote.isEmpty()) {
                quotesList.add(0, firstQuote);
            }
        }
        if (!SettingsManager.isPremium()) {
            addAds();
        }
        quotesList = QuotesManager.removeDuplicates(quotesList);
        loadAdapter();
        // loadTheme ends by building the adapter again, so the pages are created with the current
        // theme.
        loadTheme(ThemeManager.getTheme());
    }

    /**
     * The "random" theme gets a plain black (dark mode) or white background; the pager callback
     * then recolors the menu per page. Any other theme sets the background, recolors the menu, and
     * rebuilds the adapter, which puts the pager back on page 0.
     */
    public void loadTheme(Theme theme) {
        if (theme != null && theme.getName().equals("random")) {
            int colorLight = Color.parseColor("#FFFFFF");
            int colorDark = Color.parseColor("#000000");
            int color;
            if (SettingsManager.isDarkMode()) {
                color = colorDark;
            } else {
                color = colorLight;
            }
            bg.setImageResource(0);
            bg.setBackgroundColor(color);
        } else {
            // A null theme, or one without a background color, is replaced by the default theme,
            // which is saved so later reads get it.
            if (theme == null || theme.getBackgroundColor() == null) {
                theme = getDefaultTheme();
                ThemeManager.saveThemeData(theme);
            }
            // Only the theme named "Default" switches to dark colors in dark mode; other themes
            // keep their own colors.
            if (theme.getName().equals("Default")) {
                if (SettingsManager.isDarkMode()) {
                    theme.setDarkModeColors(this);
                } else {
                }
            }
            int primaryColor = Color.parseColor(theme.getBackgroundColor());
            // Background priority: a user image path (decoded bitmap over the theme color), then a
            // drawable named by the theme, then the plain color. Color.parseColor throws
            // IllegalArgumentException on a malformed color string.
            if (theme.getImagePath() != null) {
                bg.setImageResource(0);
                bg.setBackgroundColor(primaryColor);
                bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bg.setImageBitmap(FileChooserUtils.getBitmapOwn(theme.getImagePath()));
            } else if (theme.getBackgroundImageName() != null) {
                int id = getResources().getIdentifier(theme.getBackgroundImageName(), "drawable", getPackageName());
                bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bg.setImageResource(id);
            } else {
                bg.setImageResource(0);
                bg.setBackgroundColor(primaryColor);
            }
            updateMenuUiColorsByTheme(theme);
        }
        loadAdapter();
    }

    /**
     * Matches the localized default theme name ignoring case and returns null when no theme has
     * that name.
     */
    private Theme getDefaultTheme() {
        for (Theme theme : AppDataManager.getThemes(this)) {
            if (theme.getName().equalsIgnoreCase(getString(R.string.default_th))) {
                return theme;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startAPIs() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        appName = getApplicationContext().getPackageName();
        // Drops the first 8 characters of the package name and turns dots into underscores. A
        // package such as com.velmerel.jokes yields "jokes", which gives keys like "jokes_app_rated".
        appName = appName.substring(8);
        appName = appName.replace('.', '_');
        // Defaults that getLong returns until fetched values exist: 8 pages for rated users, 10
        // for the rest, and a muted-word length of 20.
        Map<String, Object> params = new HashMap<>();
        params.put(appName + "_app_rated", 8L);
        params.put(appName + "_app_no_rated", 10L);
        params.put(appName + "app_first_time", 3L);
        params.put(appName + "_mute_word_length", 20L);
        // A one-hour minimum fetch interval at startup; fetchConfig later replaces it with twelve
        // hours.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(params);
        fetchConfig();
        // Both interstitials start loading at startup, so showIntersticialAd usually has one
        // ready.
        loadAdmobInterstitial();
        facebookInterstitialAd = Quotes.getFacebookInterstitialAd();
        requestNewFacebookInterstitial();
    }

    public void fetchConfig() {
        long cacheExpiration = 43200;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        // Asks for values at most 43200 seconds (twelve hours) old. On success the two ad ratios
        // and the muted-word length are copied out of the config. A failure leaves the fields as
        // they were.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(aVoid -> {
                    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                    ratioAppRated = (int) mFirebaseRemoteConfig.getLong(appName + "_app_rated");
                    ratioAppNoRated = (int) mFirebaseRemoteConfig.getLong(appName + "_app_no_rated");
                    MutedWordsManager.setMutedWordLength((int) mFirebaseRemoteConfig.getLong(appName + "_mute_word_length"));
                })
                .addOnFailureListener(e -> {
                });
    }

    /**
     * Only the animation's end value reaches alpha 1, which is when the menu card listeners start
     * accepting taps.
     */
    public void changeIconsVisibility(float alpha) {
        relativeMenuBar.animate().alpha(alpha);
    }

    /**
     * Forwards to whichever fragment type is showing; a null fragment or any other type is
     * ignored.
     */
    private void changeIconVisibility(int icon, int visibility, Fragment fragment) {
        if (fragment instanceof QuoteFragment) {
            ((QuoteFragment) fragment).changeIconVisibility(icon, visibility);
        }
        if (fragment instanceof QuoteVocabularyFragment) {
            ((QuoteVocabularyFragment) fragment).changeIconVisibility(icon, visibility);
        }
    }

    /**
     * Same forwarding as changeIconVisibility, here to refresh the favorite icon of the page on
     * screen.
     */
    private void controlFavoriteColor(Fragment fragment) {
        if (fragment instanceof QuoteFragment) {
            ((QuoteFragment) fragment).setFavoriteStatus();
        }
        if (fragment instanceof QuoteVocabularyFragment) {
            ((QuoteVocabularyFragment) fragment).setFavoriteStatus();
        }
    }

    // Hides the quote icons and menus while the screen is captured, and shows them again afterwards
    private void visibilityIconsToShare(boolean visible) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + mPager.getCurrentItem());
        if (visible) {
            changeIconVisibility(QuoteFragment.ICON_SHARE, View.VISIBLE, fragment);
            changeIconVisibility(QuoteFragment.ICON_FAVORITE, View.VISIBLE, fragment);
            changeIconVisibility(QuoteFragment.ICON_INFO, View.VISIBLE, fragment);
            changeIconVisibility(QuoteFragment.ICON_MORE, View.VISIBLE, fragment);
            relativeMenuBar.setVisibility(View.VISIBLE);
            // The premium card comes back only for non-premium users, matching updateViewPremium.
            if (!SettingsManager.isPremium()) {
                cardPremium.setVisibility(View.VISIBLE);
            }
        } else {
            changeIconVisibility(QuoteFragment.ICON_SHARE, View.GONE, fragment);
            changeIconVisibility(QuoteFragment.ICON_FAVORITE, View.GONE, fragment);
            changeIconVisibility(QuoteFragment.ICON_INFO, View.GONE, fragment);
            changeIconVisibility(QuoteFragment.ICON_MORE, View.GONE, fragment);
            relativeMenuBar.setVisibility(View.GONE);
            cardPremium.setVisibility(View.GONE);
            // The share bar is closed for the capture and is not reopened when the icons come
            // back.
            linearShare.setVisibility(View.GONE);
        }
    }

    /**
     * Each call makes a new adapter around the current quotesList. The page callback is created
     * and registered only once, because the pager keeps it across adapters and a second
     * registration would double every page event.
     */
    private void loadAdapter() {
        mPagerAdapter = new QuotesViewPagerAdapter(getSupportFragmentManager(), quotesList, this, getLifecycle());
        mPager.setAdapter(mPagerAdapter);
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager2.OnPageChangeCallback() {
                // Fires repeatedly during a drag and keeps the favorite icon of the current page
                // in sync.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + mPager.getCurrentItem());
                    controlFavoriteColor(fragment);
                }

                // Runs for every page the user lands on, and for page 0 after each load through
                // the post in loadAdapter, so page 0 gets the same bookkeeping as a swiped page.
                @Override
                public void onPageSelected(int position) {
                    // The first move past page 0 reveals a bar that started hidden.
                    // setBarHideStart records this so it happens once.
                    if (relativeMenuBar.getAlpha() == 0 && position > 0) {
                        if (!SettingsManager.isBarHideStart()) {
                            changeIconsVisibility(1);
                            SettingsManager.setBarHideStart(true);
                        }
                    }
                    // Landing on a new page closes an open share bar.
                    if (linearShare.getVisibility() == View.VISIBLE) {
                        linearShare.setVisibility(View.GONE);
                    }
                    // Logged with the raw list entry, ad marker included.
                    registerNumberQuotesRead(quotesList.get(position));
                    // Pages are not recorded as read when the selection is favorites or own
                    // quotes, or an own mix made of only one of them. Every other page is recorded,
                    // without its ad marker, on a background thread.
                    if (!(CategoryManager.getCategorySelected()
                            .equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles()) ||
                            CategoryManager.getCategorySelected()
                                    .equals(getString(R.string.own_quotes_category)))) {
                        boolean isMix = true;
                        if (CategoryManager.getCategoriesOwnMix().size() == 1) {
                            if (CategoryManager.getCategoriesOwnMix()
                                    .get(0).getId().equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())) {
                                isMix = false;
                            }
                        }
                        if (CategoryManager.getCategoriesOwnMix().size() == 1) {
                            if (CategoryManager.getCategoriesOwnMix()
                                    .get(0).getId().equals(getString(R.string.own_quotes_category) + SettingsManager.getLanguageFiles())) {
                                isMix = false;
                            }
                        }
                        if (isMix) {
                            // The thread reads quotesList when it runs, not when it is created.
                            Thread thread = new Thread(() -> QuotesManager.addReadQuote(quotesList.get(position).replace("SHOW AD #", "")));
                            thread.start();
                        }
                    }
                    // On the last page, one second later the feed is rebuilt; read quotes have
                    // been recorded by then, so a fresh batch loads. A list of one item is not
                    // reloaded.
                    if (position == (mPagerAdapter.getItemCount() - 1)) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            MixpanelManager.registerActionMixpanel("Finished Category", null,
                                    CategoryManager.getCategorySelected(), null, null);
                            if (quotesList.size() > 1) {
                                Log.v("BBBBB", "BBBBBBBB");
                                loadQuotes(null);
                            }
                        }, 1000);
                    }
                    // Decremented on every selection, which moves the first ad that addAds places
                    // in the next load closer.
                    SettingsManager.decrementQuotesBeforeAds();
                    // The favorites tip appears once, on the fourth page (position 3), and the
                    // flag is set before showing it.
                    if (position == 3) {
                        if (!SettingsManager.isFeedFavoriteShowed()) {
                            SettingsManager.setFeedFavoriteShowed();
                            showFeedFavoritesDialog();
                        }
                    }
                    // With the random theme each page has its own colors, so the menu is recolored
                    // from the current fragment's theme.
                    if (ThemeManager.getTheme().getName().equals("random")) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + mPager.getCurrentItem());
                        if (fragment instanceof QuoteFragment) {
                            updateMenuUiColorsByTheme(((QuoteFragment) fragment).getThemeLoad());
                        }
                        if (fragment instanceof QuoteVocabularyFragment) {
                            updateMenuUiColorsByTheme(((QuoteVocabularyFragment) fragment).getThemeLoad());
                        }
                    }
                }

                // Any drag or settle clears fromSplash, which cancels the pending swipe dialog in
                // prepareSwipeDialog.
                @Override
                public void onPageScrollStateChanged(int state) {
                    fromSplash = false;
                }
            };
            mPager.registerOnPageChangeCallback(pageChangeListener);
        }
        // Posted so it runs once the pager has the new adapter; page 0 then gets the same
        // bookkeeping as a swiped page. An empty list stays empty: loading it again gives the same.
        mPager.post(() -> {
            if (!quotesList.isEmpty()) {
                pageChangeListener.onPageSelected(0);
            }
        });
    }

    /**
     * The loader is built once, with video starting unmuted; later calls reuse it unless a load is
     * already running. A failed load requests again at once, and the chain continues until a load
     * succeeds.
     */
    public void requestNativeAdAdmob() {
        if (nativeAdLoaderAdmob == null) {
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .build();
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id));
            // Each delivered ad replaces nativeAdAdmob.
            nativeAdLoaderAdmob = builder.forNativeAd(
                    nativeAd -> nativeAdAdmob = nativeAd)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            requestNativeAdAdmob();
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();
            nativeAdLoaderAdmob.loadAd(new AdRequest.Builder().build());
        } else if (!nativeAdLoaderAdmob.isLoading()) {
            nativeAdLoaderAdmob.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Each call creates a new native ad object and replaces the loader field. An error starts a
     * new request from the listener, and a loaded ad is kept in nativeAdFacebook.
     */
    private void requestNativeAdFacebook() {
        nativeAdLoaderFacebook = new com.facebook.ads.NativeAd(this, getString(R.string.native_facebook_ad_unit_id));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                requestNativeAdFacebook();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Stored as the base Ad type; getNativeAdFacebookShow casts it back.
                nativeAdFacebook = ad;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };
        nativeAdLoaderFacebook.loadAd(nativeAdLoaderFacebook.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Returns the ad held right now, which may be null. With requestAd set it also starts the next
     * load, whose result replaces the field later. Each call logs a native-ad event.
     */
    public NativeAd getNativeAdAdmobShow(boolean requestAd) {
        if (requestAd) {
            requestNativeAdAdmob();
        }
        MixpanelManager.registerAction("Native Ad", "Identifier", "Ad Admob");
        return nativeAdAdmob;
    }

    /**
     * Same contract as the AdMob getter; the returned ad is the one loaded before any new request
     * completes.
     */
    public com.facebook.ads.NativeAd getNativeAdFacebookShow(boolean requestAd) {
        if (requestAd) {
            requestNativeAdFacebook();
        }
        return (com.facebook.ads.NativeAd) nativeAdFacebook;
    }

    /**
     * Clearing first means showAd can never pick up an ad from an earlier load once a new one has
     * started.
     */
    private void loadAdmobInterstitial() {
        admobInterstitialAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.banner_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                admobInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                admobInterstitialAd = null;
            }
        });
    }

    /**
     * Each dismissal loads the next ad with a new configuration and the same kind of listener, so
     * the chain repeats for every shown ad.
     */
    private void requestNewFacebookInterstitial() {
        facebookInterstitialAd.loadAd(facebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        requestNewFacebookInterstitial();
                    }
                })
                .withCacheFlags(CacheFlag.ALL)
                .build());
    }

    public void showRateDialog() {
        new RateDialog(this);
    }

    /**
     * When the share bar is open, the first call only closes it; the next call moves the pager one
     * page with the default smooth scroll.
     */
    void swipeNextQuote() {
        Log.v("HIDE", "AAAAA");
        hideBrowseDialog();
        if (linearShare.getVisibility() == View.VISIBLE) {
            hideShowShareMenu();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    /**
     * Captures linearMain with icons hidden, restores them at once, and logs the action. The
     * executor task only posts back to the main handler, so setBitmap runs on the main thread, and
     * the toast reports success or an IOException.
     */
    private void setWallpaperHomeLock(String screen) {
        visibilityIconsToShare(false);
        Bitmap bitmap = getBitmapFromView(findViewById(R.id.linearMain));
        visibilityIconsToShare(true);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        ArrayList<String> extras = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        extras.add("type");
        values.add(screen);
        extras.add("Theme");
        values.add(ThemeManager.getTheme().getName());
        extras.add("Category");
        values.add(CategoryManager.getCategorySelected());
        extras.add("Quote");
        values.add(getActualQuote());
        MixpanelManager.registerActionMixPanelParams("Set as wallpaper", extras, values);
        executor.execute(() -> {
            handler.post(() -> {
                try {
                    switch (screen) {
                        case WALLPAPER_HOME:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            } else {
                                // Before API 24 the home and lock choices both fall back to the
                                // single system wallpaper call.
                                wallpaperManager.setBitmap(bitmap);
                            }
                            break;
                        case WALLPAPER_LOCK:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                            } else {
                                wallpaperManager.setBitmap(bitmap);
                            }
                            break;
                        case WALLPAPER_LOCK_HOME:
                            // The both-screens choice uses the call without flags.
                            wallpaperManager.setBitmap(bitmap);
                            break;
                    }
                    Toast.makeText(this, getString(R.string.set_wallpaper_success), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(this, getString(R.string.set_wallpaper_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
        });
        // shutdown lets the already submitted task finish; it only refuses new ones.
        executor.shutdown();
    }

    /**
     * Does not hide icons itself; launchShareType hides them before calling this. The name is the
     * current millis followed by the app name and ".jpg". The toast shows regardless of what
     * insertImage returns.
     */
    private void saveImage() {
        Bitmap bitmap = getBitmapFromView(findViewById(R.id.linearMain));
        Utils.insertImage(getContentResolver(), bitmap, System.currentTimeMillis() + getString(R.string.app_name) + ".jpg", "description");
        Toast.makeText(this, getString(R.string.saved_image), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opened from launchShareType when the package passed below is installed. The OK button copies
     * a tag string to the clipboard for the user to paste, then captures the screen with icons
     * hidden and hands the bitmap to that package.
     */
    private void shareInstagramDialog() {
        shareInstagramDialog = new AppCompatDialog(this, dialogStyle);
        shareInstagramDialog.setContentView(R.layout.dialog_share_instagram);
        shareInstagramDialog.setCanceledOnTouchOutside(true);
        Button btnOk = shareInstagramDialog.findViewById(R.id.btnSave);
        LinearLayout linearDialog = shareInstagramDialog.findViewById(R.id.linearDialog);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        btnOk.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), getString(R.string.share_instagra_tags));
            clipboard.setPrimaryClip(clip);
            visibilityIconsToShare(false);
            ShareManager.shareToAppIntent(this, getBitmapFromView(findViewById(R.id.linearMain)), "com.instagram.android");
            visibilityIconsToShare(true);
            shareInstagramDialog.dismiss();
        });
        // Shown only when not already showing and the activity is not finishing, as with the other
        // dialogs here.
        if (!shareInstagramDialog.isShowing()) {
            if (!isFinishing()) {
                shareInstagramDialog.show();
            }
        }
    }

    /**
     * Logs the share with type, theme, category and quote, then runs the action chosen in
     * shareType; an unknown value matches no case and does nothing.
     */
    public void launchShareType() {
        ArrayList<String> extras = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        extras.add("type");
        values.add(shareType);
        extras.add("Theme");
        values.add(ThemeManager.getTheme().getName());
        extras.add("Category");
        values.add(CategoryManager.getCategorySelected());
        extras.add("Quote");
        values.add(getActualQuote());
        MixpanelManager.registerActionMixPanelParams("Shared", extras, values);

        // Icons are hidden for the captures made below and restored at the end. Each share
        // captures the screen right away, before this method returns, except Instagram's: its
        // dialog button hides the icons again for its own capture.
        visibilityIconsToShare(false);
        // Unregistered so images saved by sharing do not open the share menu. The field stays set,
        // so onResume makes a new observer only after onPause has cleared it.
        if (screenShootObserver != null) {
            getContentResolver().unregisterContentObserver(screenShootObserver);
        }
        switch (shareType) {
            case "Instagram":
                MixpanelManager.registerAction("Share - Instagram Touched", null, null);
                // Each app case follows the same rule: when the target package is not installed, a
                // toast explains and the system chooser gets the same capture.
                if (!Utils.isPackageInstalled("com.instagram.android", getPackageManager())) {
                    MixpanelManager.registerAction("Share - App Missing", "App Missing", "instagram");
                    Toast.makeText(this, getString(R.string.instagram_not_found), Toast.LENGTH_SHORT).show();
                    ShareManager.shareChooserIntent(this, getBitmapFromView(findViewById(R.id.linearMain)));
                } else {
                    shareInstagramDialog();
                }
                break;
            case "Facebook":
                MixpanelManager.registerAction("Share - Facebook Touched", null, null);
                if (!Utils.isPackageInstalled("com.facebook.katana", getPackageManager())) {
                    MixpanelManager.registerAction("Share - App Missing", "App Missing", "facebook");
                    Toast.makeText(this, getString(R.string.facebook_not_found), Toast.LENGTH_SHORT).show();
                    ShareManager.shareChooserIntent(this, getBitmapFromView(findViewById(R.id.linearMain)));
                } else {
                    ShareManager.shareToAppIntent(this, getBitmapFromView(findViewById(R.id.linearMain)), "com.facebook.katana");
                }
                break;
            case "Twitter":
                MixpanelManager.registerAction("Share - Twitter Touched", null, null);
                if (!Utils.isPackageInstalled("com.twitter.android", getPackageManager())) {
                    MixpanelManager.registerAction("Share - App Missing", "App Missing", "twitter");
                    Toast.makeText(this, getString(R.string.twitter_not_found), Toast.LENGTH_SHORT).show();
                    ShareManager.shareChooserIntent(this, getBitmapFromView(findViewById(R.id.linearMain)));
                } else {
                    ShareManager.shareToAppIntent(this, getBitmapFromView(findViewById(R.id.linearMain)), "com.twitter.android");
                }
                break;
            case "WhatsApp":
                MixpanelManager.registerAction("Share - Whatsapp Touched", null, null);
                if (!Utils.isPackageInstalled("com.whatsapp", getPackageManager())) {
                    MixpanelManager.registerAction("Share - App Missing", "App Missing", "whatsapp");
                    Toast.makeText(this, getString(R.string.whatsapp_not_found), Toast.LENGTH_SHORT).show();
                    ShareManager.shareChooserIntent(this, getBitmapFromView(findViewById(R.id.linearMain)));
                } else {
                    ShareManager.shareToAppIntent(this, getBitmapFromView(findViewById(R.id.linearMain)), "com.whatsapp");
                }
                break;
            case "Save Image":
                MixpanelManager.registerAction("Save Image - Touched", null, null);
                saveImage();
                break;
            case "Other":
                MixpanelManager.registerAction("Share - More Touched", null, null);
                ShareManager.shareChooserIntent(this, getBitmapFromView(findViewById(R.id.linearMain)));
                break;
        }
        visibilityIconsToShare(true);
    }

    /**
     * The clipboard gets the quote from getActualQuote followed by the "from" string, a space, the
     * app name, " app: " and the share URL string. The copy is logged as a share, and the share
     * bar is toggled shut.
     */
    private void copyText() {
        String quote = getActualQuote();
        ArrayList<String> extras = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        extras.add("type");
        values.add("Copy Text");
        extras.add("Theme");
        values.add(ThemeManager.getTheme().getName());
        extras.add("Category");
        values.add(CategoryManager.getCategorySelected());
        extras.add("Quote");
        values.add(quote);
        MixpanelManager.registerActionMixPanelParams("Shared", extras, values);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), quote + getString(R.string.from) + " " + getString(R.string.app_name) + " app: " +
                getString(R.string.share_url));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
        hideShowShareMenu();
    }

    /**
     * Each button passes its wallpaper key to setWallpaperHomeLock and dismisses the dialog. The
     * window is stretched to full width.
     */
    private void showWallpaperDialog() {
        AppCompatDialog shareOptionsDialog = new AppCompatDialog(this, dialogStyle);
        shareOptionsDialog.setContentView(R.layout.dialog_wallpaper);
        shareOptionsDialog.setCanceledOnTouchOutside(true);
        TextView btnCancel = shareOptionsDialog.findViewById(R.id.cancel);
        Button btnHome = shareOptionsDialog.findViewById(R.id.btnHome);
        Button btnLock = shareOptionsDialog.findViewById(R.id.btnLock);
        Button btnBoth = shareOptionsDialog.findViewById(R.id.btnHomeLock);
        LinearLayout linearDialog = shareOptionsDialog.findViewById(R.id.linearDialog);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        // getWindow is read here, before show, to widen the dialog.
        shareOptionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnHome.setOnClickListener(v -> {
            setWallpaperHomeLock(WALLPAPER_HOME);
            shareOptionsDialog.dismiss();
        });
        btnLock.setOnClickListener(v -> {
            setWallpaperHomeLock(WALLPAPER_LOCK);
            shareOptionsDialog.dismiss();
        });
        btnBoth.setOnClickListener(v -> {
            setWallpaperHomeLock(WALLPAPER_LOCK_HOME);
            shareOptionsDialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> shareOptionsDialog.dismiss());
        if (!shareOptionsDialog.isShowing()) {
            if (!isFinishing()) {
                shareOptionsDialog.show();
            }
        }
    }

    /**
     * Active only for the "B" prompt variant. The first call shows the categories hint and the
     * next shows the themes hint, each once, because its flag is set first; after both, calls hide
     * the overlay. The highlighted card stays at alpha 1 and the others dim to 0.5.
     */
    private void showBrowseDialog() {
        if (SettingsManager.getTestPrompts() != null) {
            if (SettingsManager.getTestPrompts().equals("B")) {
                if (!SettingsManager.isCategoriesOpen()) {
                    SettingsManager.setCategoriesOpen();
                    imgArrowCategories.setVisibility(View.VISIBLE);
                    txtBrowseTitle.setText(getString(R.string.browse_categories_title));
                    txtBrowseMessage.setText(getString(R.string.browse_categories_message));
                    cardCategory.setAlpha(1f);
                    cardProfile.setAlpha(0.5f);
                    cardPractice.setAlpha(0.5f);
                    cardThemes.setAlpha(0.5f);
                    cardPremium.setAlpha(0.5f);
                    relativeMenuBar.setBackgroundColor(ContextCompat.getColor(this, R.color.browse_bg_50));
                    linearBrowseBg.setVisibility(View.VISIBLE);
                    linearBrowse.setVisibility(View.VISIBLE);
                    // The overlay behind the menu takes the menu bar's layout height so it covers
                    // the bar exactly.
                    linearBrowseMenuBg.getLayoutParams().height = relativeMenuBar.getLayoutParams().height;
                } else if (!SettingsManager.isThemesOpen()) {
                    SettingsManager.setThemesOpen();
                    imgArrowThemes.setVisibility(View.VISIBLE);
                    imgArrowCategories.setVisibility(View.INVISIBLE);
                    txtBrowseTitle.setText(getString(R.string.browse_themes_title));
                    txtBrowseMessage.setText(getString(R.string.browse_themes_message));
                    cardCategory.setAlpha(0.5f);
                    cardProfile.setAlpha(0.5f);
                    cardPractice.setAlpha(0.5f);
                    cardThemes.setAlpha(1f);
                    cardPremium.setAlpha(0.5f);
                    relativeMenuBar.setBackgroundColor(ContextCompat.getColor(this, R.color.browse_bg_50));
                    linearBrowseBg.setVisibility(View.VISIBLE);
                    linearBrowse.setVisibility(View.VISIBLE);
                    linearBrowseMenuBg.getLayoutParams().height = relativeMenuBar.getLayoutParams().height;
                } else {
                    hideBrowseDialog();
                }
            }
        }
    }

    /**
     * Undoes showBrowseDialog for the "B" variant, and only while the overlay is visible,
     * restoring full alpha and a transparent bar.
     */
    public void hideBrowseDialog() {
        if (SettingsManager.getTestPrompts() != null) {
            if (SettingsManager.getTestPrompts().equals("B")) {
                if (linearBrowse.getVisibility() == View.VISIBLE) {
                    relativeMenuBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                    imgArrowCategories.setVisibility(View.INVISIBLE);
                    imgArrowThemes.setVisibility(View.INVISIBLE);
                    linearBrowseBg.setVisibility(View.GONE);
                    linearBrowse.setVisibility(View.GONE);
                    cardCategory.setAlpha(1f);
                    cardProfile.setAlpha(1f);
                    cardPractice.setAlpha(1f);
                    cardThemes.setAlpha(1f);
                    cardPremium.setAlpha(1f);
                }
            }
        }
    }

    /**
     * The positive button only closes the dialog; the negative one asks for the permission again,
     * which can lead back here.
     */
    private void showStoragePermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PermissionsDialog);
        builder.setTitle(getString(R.string.permission_denied_title));
        builder.setMessage(getString(R.string.permission_denied_info));
        builder.setPositiveButton(getString(R.string.permission_denied_sure), (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(getString(R.string.permission_denied_retry), (dialog, which) -> {
            requestExternalStoragePermission();
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Uses PREMIUM_PURCHASED as request code, so a RESULT_OK return reloads the feed without ads.
     */
    public void goPremium(String origin) {
        MixpanelManager.registerAction("Premium Touched", null, null);
        Intent i = new Intent(this, PremiumActivity.class);
        i.putExtra("origin", origin);
        startActivityForResult(i, PREMIUM_PURCHASED);
    }

    /**
     * Any state other than premium shows the card.
     */
    private void updateViewPremium() {
        if (SettingsManager.isPremium()) {
            cardPremium.setVisibility(View.GONE);
        } else {
            cardPremium.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening is logged; a bar in the INVISIBLE state is left unchanged.
     */
    public void hideShowShareMenu() {
        if (linearShare.getVisibility() == View.GONE) {
            MixpanelManager.registerAction("Actions Touched", null, null);
            linearShare.setVisibility(View.VISIBLE);
        } else if (linearShare.getVisibility() == View.VISIBLE) {
            linearShare.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the disliked overlay, logs the report with the current quote, hides the overlay after
     * 1500 ms, and toggles the share bar, which closes it when the report came from there.
     */
    public void reportQuote() {
        linearDisliked.setVisibility(View.VISIBLE);
        linearDisliked.animate().alpha(1);
        MixpanelManager.registerActionMixpanel("Report Touched", getActualQuote(),
                CategoryManager.getCategorySelected(), ThemeManager.getTheme().getName(), null);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            linearDisliked.animate().alpha(0);
            linearDisliked.setVisibility(View.GONE);
        }, 1500);
        hideShowShareMenu();
    }

    /**
     * Plays the favorite scale animation, kept at its end state, and hides the liked overlay after
     * 850 ms.
     */
    public void likeQuote() {
        linearLiked.setVisibility(View.VISIBLE);
        linearLiked.animate().alpha(1);
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.favorite_clicked);
        scaleUpAnimation.setFillAfter(true);
        imgFavoriteAnimation.setAnimation(scaleUpAnimation);
        scaleUpAnimation.start();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            linearLiked.animate().alpha(0);
            linearLiked.setVisibility(View.GONE);
        }, 850);
    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out:
     * Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The background is drawn first and the view on top; a view without a background gets a
        // white base so the image has no transparent areas.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Logs a read event under the selected category, or "Mix" while an own mix is active. The
     * stored count is only read here, never changed.
     */
    private void registerNumberQuotesRead(String quote) {
        if (CategoryManager.getCategoriesOwnMix().isEmpty()) {
            MixpanelManager.registerActionMixpanel("Read Quote", quote, CategoryManager.getCategorySelected(),
                    ThemeManager.getTheme().getName(), null);
        } else {
            MixpanelManager.registerActionMixpanel("Read Quote", quote, "Mix",
                    ThemeManager.getTheme().getName(), null);
        }
        int quotesRead = SettingsManager.getNumberQuotesRead();
        // The browse hint shows at exactly 20 reads and at every read from 40 on; every other
        // count hides it.
        if (quotesRead == 20 || (quotesRead >= 40)) {
            showBrowseDialog();
        } else {
            hideBrowseDialog();
        }
        // Milestones are logged only when the count equals a threshold exactly, so a count that
        // jumps past one never logs it.
        if (quotesRead == 2000) {
            MixpanelManager.registerAction("Read 2000 quotes", null, null);
        } else if (quotesRead == 1500) {
            MixpanelManager.registerAction("Read 1500 quotes", null, null);
        } else if (quotesRead == 1000) {
            MixpanelManager.registerAction("Read 1000 quotes", null, null);
        } else if (quotesRead == 500) {
            MixpanelManager.registerAction("Read 500 quotes", null, null);
        } else if (quotesRead == 250) {
            MixpanelManager.registerAction("Read 250 quotes", null, null);
        } else if (quotesRead == 100) {
            MixpanelManager.registerAction("Read 100 quotes", null, null);
        } else if (quotesRead == 50) {
            MixpanelManager.registerAction("Read 50 quotes", null, null);
        } else if (quotesRead == 25) {
            MixpanelManager.registerAction("Read 25 quotes", null, null);
        } else if (quotesRead == 20) {
            MixpanelManager.registerAction("Read 20 quotes", null, null);
        } else if (quotesRead == 15) {
            MixpanelManager.registerAction("Read 15 quotes", null, null);
        } else if (quotesRead == 10) {
            MixpanelManager.registerAction("Read 10 quotes", null, null);
        } else if (quotesRead == 5) {
            MixpanelManager.registerAction("Read 5 quotes", null, null);
        } else if (quotesRead == 3) {
            MixpanelManager.registerAction("Read 3 quotes", null, null);
        } else if (quotesRead == 2) {
            MixpanelManager.registerAction("Read 2 quotes", null, null);
        } else if (quotesRead == 1) {
            MixpanelManager.registerAction("Read 1 quotes", null, null);
        }
    }

    /**
     * Parses the current page's raw entry and builds display text. Example: text "Be kind" with
     * author "Anon" gives "Be kind\nAnon". A vocabulary entry with word "terse" gives "terse\n"
     * plus its text, with the author left out. An empty quotesList makes get throw
     * IndexOutOfBoundsException.
     */
    private String getActualQuote() {
        Quote quoteLoad = QuotesManager.getQuote(1, quotesList.get(mPager.getCurrentItem()), true);
        String quote = quoteLoad.getText();
        // A null or empty author leaves the bare text.
        if (quoteLoad.getAuthor() != null) {
            if (!quoteLoad.getAuthor().isEmpty()) {
                quote = quoteLoad.getText() + "\n" + quoteLoad.getAuthor();
            }
        }
        if (quoteLoad.getWord() != null) {
            quote = quoteLoad.getWord() + "\n" + quoteLoad.getText();
        }
        return quote;
    }

    /**
     * First-time users get the swipe dialog one second later in every case. Others get the menu
     * bar shown at once, and the dialog only after the stored swipe time, if it is at most 10000
     * ms, provided no swipe has cleared fromSplash and the home screen is still visible.
     */
    private void prepareSwipeDialog() {
        if (SettingsManager.isFirstTime()) {
            fromSplash = false;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                showSwipeDialog();
            }, 1000);
        } else {
            relativeMenuBar.setAlpha(1);
            SettingsManager.setBarHideStart(true);
            int startValue = SettingsManager.getSwipeTime();
            // Example: a swipe time of 4000 shows the dialog after four seconds if the user has
            // not swiped; 12000 never shows it.
            if (startValue <= 10000) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // onCreate handles the launch intent after this method, but the check runs
                    // later, so it sees the fromSplash flag that onNewIntent set.
                    if (fromSplash) {
                        if (Quotes.isHomeVisible()) {
                            fromSplash = false;
                            showSwipeDialog();
                        }
                    }
                }, startValue);

            }
        }
    }

    /**
     * The dialog cannot be cancelled; the start button is the only way out.
     */
    private void showSwipeDialog() {
        swipeToStartDialog = new AppCompatDialog(this,
                dialogStyle);
        swipeToStartDialog.setContentView(R.layout.dialog_swuipe_to_start);
        swipeToStartDialog.setCancelable(false);
        ImageView imgSwipe = swipeToStartDialog.findViewById(R.id.imgSwipe);
        Button btnGo = swipeToStartDialog.findViewById(R.id.btnStart);
        LinearLayout linearDialog = swipeToStartDialog.findViewById(R.id.linearDialog);
        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        Animation swipeAnimation = AnimationUtils.loadAnimation(this, R.anim.swipe);
        // Restarting the animation when it ends loops the swipe hint until the dialog closes.
        swipeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSwipe.startAnimation(swipeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imgSwipe.startAnimation(swipeAnimation);
        btnGo.setOnClickListener(v -> {
            swipeToStartDialog.dismiss();
        });
        if (!swipeToStartDialog.isShowing()) {
            if (!isFinishing()) {
                swipeToStartDialog.show();
            }
        }
    }

    /**
     * Not cancelable; only the accept button closes it. The heart animation loops by resetting
     * alpha to 0 and restarting when it ends, and each start fades the image in over 100 ms.
     */
    private void showFeedFavoritesDialog() {
        feedFavoriteDialog = new AppCompatDialog(this, dialogStyle);
        feedFavoriteDialog.setContentView(R.layout.dialog_feed_favorite);
        feedFavoriteDialog.setCancelable(false);
        ImageView imgFavorite = (ImageView) feedFavoriteDialog.findViewById(R.id.imgFavorite);
        Button btnAccept = feedFavoriteDialog.findViewById(R.id.btnAccept);
        RelativeLayout linearDialog = feedFavoriteDialog.findViewById(R.id.linearDialog);
        feedFavoriteDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        Animation favoriteAnimation = AnimationUtils.loadAnimation(this, R.anim.favorite);
        favoriteAnimation.setFillAfter(true);
        favoriteAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imgFavorite.animate().setDuration(100).setStartDelay(0).alpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgFavorite.setAlpha(0);
                imgFavorite.setAnimation(favoriteAnimation);
                favoriteAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgFavorite.setAnimation(favoriteAnimation);
        favoriteAnimation.start();
        btnAccept.setOnClickListener(v -> feedFavoriteDialog.dismiss());
        if (!feedFavoriteDialog.isShowing()) {
            if (!isFinishing()) {
                feedFavoriteDialog.show();
            }
        }
    }

    /**
     * Without an own mix, callers must pass a collection or a category; with both null there,
     * category.getTitle throws NullPointerException. One intent is shared by the three level
     * buttons, and each button sets PRACTICE_TYPE before starting it.
     */
    private void showPracticeDialog(Category category, Collection collection) {
        MixpanelManager.registerAction("Practice View", null, null);
        practiceDialog = new AppCompatDialog(this, dialogStyle);
        practiceDialog.setContentView(R.layout.dialog_practice);
        practiceDialog.setCanceledOnTouchOutside(true);
        TextView txtCategory = practiceDialog.findViewById(R.id.txtCategory);
        TextView btnCancel = practiceDialog.findViewById(R.id.cancel);
        Button btnQuick = practiceDialog.findViewById(R.id.btnQuick);
        Button btnRegular = practiceDialog.findViewById(R.id.btnRegular);
        Button btnExpert = practiceDialog.findViewById(R.id.btnExpert);
        LinearLayout linearDialog = practiceDialog.findViewById(R.id.linearDialog);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        practiceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent intent = new Intent(this, PracticeActivity.class);
        // A mix sends no category or collection extra, only the level.
        if (!CategoryManager.getCategoriesOwnMix().isEmpty()) {
            txtCategory.setText(getString(R.string.mix_categories));
        } else {
            if (collection != null) {
                txtCategory.setText(collection.getName());
                intent.putExtra(PRACTICE_COLLECTION, collection);
            } else {
                txtCategory.setText(category.getTitle());
                intent.putExtra(PRACTICE_CATEGORY, category.getId());
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing practice screen in the task instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        btnQuick.setOnClickListener(v -> {
            intent.putExtra(PRACTICE_TYPE, PRACTICE_QUICK);
            startActivity(intent);
            practiceDialog.dismiss();
        });
        btnRegular.setOnClickListener(v -> {
            intent.putExtra(PRACTICE_TYPE, PRACTICE_REGULAR);
            startActivity(intent);
            practiceDialog.dismiss();
        });
        btnExpert.setOnClickListener(v -> {
            intent.putExtra(PRACTICE_TYPE, PRACTICE_EXPERT);
            startActivity(intent);
            practiceDialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            practiceDialog.dismiss();
        });
        if (!practiceDialog.isShowing()) {
            if (!isFinishing()) {
                practiceDialog.show();
            }
        }
    }

    /**
     * For the random theme, cards turn white and icons get a white MULTIPLY filter, which leaves
     * their colors as drawn. Other themes multiply the icons by the theme text color and pick a
     * bar color that contrasts with it.
     */
    public void updateMenuUiColorsByTheme(Theme theme) {
        if (theme.getName().equals("random")) {
            cardPremium.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            cardCategory.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            cardPractice.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            cardProfile.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            cardThemes.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ivCategories.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            ivThemes.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            ivBurger.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            ivStatus.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            ivPractice.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            txtCategories.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            // Color.parseColor throws IllegalArgumentException if the theme text color is not a
            // valid color string.
            int color = Color.parseColor(theme.getTextColor());
            cardPremium.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.backgroundDark)));
            cardCategory.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.backgroundDark)));
            cardPractice.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.backgroundDark)));
            cardProfile.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.backgroundDark)));
            cardThemes.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.backgroundDark)));
            ivCategories.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivThemes.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivBurger.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivStatus.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivPractice.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            txtCategories.setTextColor(Color.parseColor(theme.getTextColor()));
            // When ColorUtils.isDarkColor reports the text color dark, the cards get the light bar
            // color; otherwise they get the dark one, overriding the backgroundDark set above.
            if (ColorUtils.isDarkColor(color)) {
                cardPremium.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_light));
                cardCategory.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_light));
                cardPractice.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_light));
                cardThemes.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_light));
                cardProfile.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_light));
            } else {
                cardPremium.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_dark));
                cardCategory.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_dark));
                cardPractice.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_dark));
                cardThemes.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_dark));
                cardProfile.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bg_bar_dark));
            }
        }
    }

    /**
     * Adds the copy-text button to the top share row at runtime and wires it to copyText. Calling
     * this again would add a second button.
     */
    private void loadLinearShare(){
        View viewCopyText = LayoutInflater.from(this).inflate(R.layout.item_share_copy_text, null);
        LinearLayout linearCopyText = viewCopyText.findViewById(R.id.linearCopyText);
        ImageView imgCopyText = viewCopyText.findViewById(R.id.imgCopyText);
        linearShareTop.addView(viewCopyText);
        imgCopyText.setImageResource(R.drawable.ic_copy);
        linearCopyText.setOnClickListener(v -> {
            copyText();
        });
    }

    /**
     * The screenshot observer is created again on each resume because onPause drops it. If the
     * selected favorites, own quotes or collection have become empty (or the collection is gone),
     * the default category is selected instead and the feed reloads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read by the delayed check in prepareSwipeDialog.
        Quotes.setHomeVisible(true);
        updateWidget();
        // onPause unregisters the observer and clears this field, so each resume registers a new
        // one.
        if (screenShootObserver == null) {
            startScreenShootDetection();
        }
        boolean reloadQuotes = false;
        if (FavoritesManager.getFavorites().isEmpty() &&
                CategoryManager.getCategorySelected().equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())) {
            CategoryManager.setCategorySelected(getString(R.string.default_category) + SettingsManager.getLanguageFiles());
            CategoryManager.clearCategoriesOwnMix();
            reloadQuotes = true;
        } else if (OwnQuotesManager.getOwnQuotes().isEmpty() &&
                CategoryManager.getCategorySelected().equals(getString(R.string.own_quotes_category))) {
            CategoryManager.setCategorySelected(getString(R.string.default_category) + SettingsManager.getLanguageFiles());
            CategoryManager.clearCategoriesOwnMix();
            reloadQuotes = true;
        } else if (CategoryManager.getCategorySelected().contains("collection_")) {
            // A collection emptied or deleted since gives way to the default category; otherwise
            // its feed is rebuilt (renamed, quotes changed) with the quote on screen kept first if
            // the collection holds it, else (a quote of another category) from the feed's start.
            Collection collection = CollectionsManager.getCollectionByName(CategoryManager.getCategorySelected().split("collection_")[1]);
            if (collection == null || collection.getQuotes().isEmpty()) {
                CategoryManager.setCategorySelected(getString(R.string.default_category) + SettingsManager.getLanguageFiles());
                CategoryManager.clearCategoriesOwnMix();
                reloadQuotes = true;
            } else if (!quotesList.isEmpty()) {
                String current = quotesList.get(mPager.getCurrentItem()).replace("SHOW AD #", "");
                loadQuotes(collection.getQuotes().contains(current) ? current : null);
            }
        }
        if (reloadQuotes) {
            loadQuotes(null);
        }
    }

    /**
     * Sends the widget update broadcast with the ids of every placed QuotesWidget so each one
     * refreshes; with none placed the array is empty.
     */
    private void updateWidget() {
        Intent intent = new Intent(this, QuotesWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), QuotesWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * A grant runs the pending share. A denial with a rationale available shows the explanation
     * dialog. A denial without one, such as after "don't ask again", shows a snackbar that opens
     * the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchShareType();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionRationale();
            } else {
                // The snackbar is anchored to linearMain, the same view that captures use.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.linearMain), getString(R.string.permission_bar_title), Snackbar.LENGTH_LONG);
                View viewSnack = snackbar.getView();
                viewSnack.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Marks home as hidden for prepareSwipeDialog and drops the screenshot observer, so captures
     * made in other apps do not reach this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Quotes.setHomeVisible(false);
        if (screenShootObserver != null) {
            getContentResolver().unregisterContentObserver(screenShootObserver);
            screenShootObserver = null;
        }
    }

    /**
     * Ends the Flurry session and marks home as hidden again, which also covers stops not preceded
     * by this activity's onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        Quotes.setHomeVisible(false);
    }

    /**
     * Runs the same handler as tapping the sound button, so callers get the same quote-or-word
     * choice.
     */
    public void clickLinearSound() {
        linearSound.performClick();
    }

    /**
     * When the permission is not yet granted on API 23 or later, the system dialog opens and the
     * share continues in onRequestPermissionsResult. Below API 23 permissions are granted at
     * install, so the share runs straight away, as it does when the permission is already held.
     */
    public void requestExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 71);
            } else {
                launchShareType();
            }
        } else {
            launchShareType();
        }
    }

}
