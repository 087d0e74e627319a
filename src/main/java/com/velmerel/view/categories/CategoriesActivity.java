/*
 * Shows the category picker: a grid of sections and categories built from the app's information
 * data, a search box that matches category titles and quote lines, and shortcut cards for own
 * quotes, favorites, collections and history. Most taps go through openCategory, which either
 * hands the chosen category back to the calling screen through setResult and finish, or first
 * routes the user to a premium screen, a watch-ad dialog or a download-app dialog. A rewarded ad
 * and a Facebook interstitial are loaded in onCreate, and finishing either one grants temporary
 * premium and then loads the category. currentCategory is the state that the dialogs and ad
 * callbacks read when they complete, so it is set before any of them is shown. buttonsActive keeps
 * a second screen from being launched until onResume or onActivityResult sets it back to true.
 */
package com.velmerel.view.categories;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.velmerel.BaseActivity;
import com.velmerel.Quotes;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.NativeAdsManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Information;
import com.velmerel.model.NativeAdSection;
import com.velmerel.model.Section;
import com.velmerel.receivers.NetworkChangeReceiver;
import com.velmerel.utils.Constants;
import com.velmerel.utils.Utils;
import com.velmerel.utils.customviews.ViewPagerWrap;
import com.velmerel.view.categories.adapters.CategoriesAdapter;
import com.velmerel.view.categories.adapters.CategoriesSearchAdapter;
import com.velmerel.view.categories.adapters.SectionsIamAdapter;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.favorites.FavoritesActivity;
import com.velmerel.view.menu.AddYourOwnActivity;
import com.velmerel.view.menu.YourOwnEmptyActivity;
import com.velmerel.view.past.PastQuotesActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.adapters.NativeAdsSectionViewPagerAdapter;
import com.velmerel.view.search.adapters.SuggestionsAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * The activity receives taps from the category grid, the suggestion list, the section adapter and
 * the category search grid through the four callback interfaces it implements.
 */
public class CategoriesActivity extends BaseActivity implements CategoriesAdapter.RecyclerViewClickListener, SuggestionsAdapter.Callback,
        SectionsIamAdapter.Callback, CategoriesSearchAdapter.RecyclerViewClickListener {

    /**
     * Request code for every launch of PremiumActivity; onActivityResult refreshes both adapters
     * on RESULT_OK so that locked categories are redrawn as unlocked.
     */
    public static final int PREMIUM_PURCHASED = 3;
    /**
     * Request code for CategoriesOwnMixActivity; a RESULT_OK result makes this screen close
     * through goBackAndLoadOwnMix.
     */
    public static final int CATEGORIES_OWN_MIX = 4;
    /**
     * Category the user last tapped. It is null until a tap and is read later by the dialogs, the
     * ad callbacks and goBackAndLoadCategory, so it has to be set before any of them runs.
     */
    private Category currentCategory;
    private CategoriesAdapter mCategoriesAdapter;
    private SectionsIamAdapter sectionsAdapter;
    private CategoriesSearchAdapter categoriesSearchAdapter;
    private SuggestionsAdapter mSuggestionsAdapter;
    private InterstitialAd facebookInterstitialAd;
    /**
     * Filled only in the load callback, so it stays null until the first rewarded ad has loaded;
     * mRewardedVideoAdLoaded is the check to make before calling show.
     */
    private RewardedAd mRewardedVideoAd;
    /**
     * Set to false at the start of every load and to true only in onAdLoaded, so a failed load
     * leaves it false and the watch-ad button falls back to the interstitial.
     */
    private boolean mRewardedVideoAdLoaded = false;
    private AppCompatDialog rewardedDialog;
    /**
     * Theme passed to every dialog on this screen; loadDarkMode sets it, and it has to run before
     * any dialog is built.
     */
    private int dialogStyle = R.style.DialogStyleLight;
    private AppCompatDialog downloadAppDialog;
    /**
     * Registered in createNetworkChangeBroadcastReceiver during onCreate and unregistered in
     * onDestroy, one registration for each activity instance.
     */
    private NetworkChangeReceiver myReceiver;
    /**
     * Quote lines that match searchText, rebuilt by each doSearch call.
     */
    private ArrayList<String> mSearchQuotes = new ArrayList<>();
    /**
     * Categories whose title contains searchText, rebuilt by each doSearch call and passed to
     * categoriesSearchAdapter.
     */
    private ArrayList<Category> mSearchCategories = new ArrayList<>();
    /**
     * Every line of every category's raw text file, read once by initQuotesCategories; doSearch
     * filters this list.
     */
    private ArrayList<String> allQuotes = new ArrayList<>();
    /**
     * Every category from the information data, filled by initQuotesCategories and matched by
     * title in doSearch.
     */
    private ArrayList<Category> allCategories = new ArrayList<>();
    /**
     * Suggestion texts from the string array resource; a suggestion tap looks up its text here by
     * position.
     */
    private ArrayList<String> mSuggestions = new ArrayList<>();
    /**
     * Query used by doSearch. It is set by the keyboard search action, by the text watcher and by
     * a suggestion tap, and resetSearchUi sets it back to empty.
     */
    private String searchText = "";
    /**
     * Tap guard: set false when a screen is launched, set true again when this screen is back
     * (onResume).
     */
    private boolean buttonsActive = true;
    /**
     * True between the first failed tap on watch-ad and the delayed fallback or the dialog's close.
     */
    private boolean addCantLoadedSecondTry = false;
    /**
     * Next pager index for the auto-advance in showNativeSections. It is a field, so its value
     * carries over to the next time that dialog opens; it starts at 1 because the pager opens on
     * page 0.
     */
    private int page = 1;

    //UI
    private ImageView ivClose;
    private RecyclerView listCategories;
    private TextView txtUnlockAll;
    private NestedScrollView scroll;
    private View linearDivider;
    private TextView txtMakeYourMix;
    private LinearLayout linearIam;
    private CardView cardOwn;
    private CardView cardCategoryFavorites;
    private CardView cardCategoryCollection;
    private ImageView imgSelectedOwn;
    private ImageView imgSelectedFavorites;
    private ImageView imgSelectedCollection;
    private ImageView imgSearch;
    private EditText editSearch;
    private ImageView imgClearSearch;
    private LinearLayout linearSuggestions;
    private TextView txtSuggestions;
    private RecyclerView listSuggestions;
    private RelativeLayout relativeSearch;
    private LinearLayout linearCategories;
    private LinearLayout linearEmpty;
    private RecyclerView listCategoriesSearch;
    private LinearLayout linearSearch;
    private ImageView imgArrowSearchQuotes;
    private LinearLayout linearSearchQuotes;
    private ImageView imgLockSearch;
    private TextView txtQuotesSearch;
    private LinearLayout linearSections;
    /**
     * Mixed list of Section and Category objects shown by CategoriesAdapter, with each section
     * header followed by its categories; recyclerViewListClicked reads its items by adapter
     * position.
     */
    private ArrayList<Object> listCategoriesSections = new ArrayList<>();
    private RelativeLayout relativeCollections;
    private RelativeLayout relativeOwn;
    private RelativeLayout relativePastQuotes;
    private RelativeLayout relativeFavorites;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated here before bindUi, because every later step in this method works
        // on the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        MixpanelManager.registerAction("Categories View", null, null);
        SettingsManager.setCategoriesOpen();

        bindUi();
        setListeners();
        // Ad loading and the network receiver start before the grid is built, so an ad has time to
        // load before the user taps a locked category.
        prepareRewarded();
        // Sets dialogStyle and the icon tints; it must run before any dialog is created.
        loadDarkMode();
        loadData();
        // Reads every category's raw text file on the main thread, so the search has its full data
        // from the first keystroke.
        initQuotesCategories();
    }

    /**
     * Looks up every view this screen uses; all other methods assume these fields are already set.
     */
    private void bindUi() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        listCategories = (RecyclerView) findViewById(R.id.listCategories);
        txtUnlockAll = (TextView) findViewById(R.id.txtUnlockAll);
        linearDivider = (View) findViewById(R.id.linearDivider);
        txtMakeYourMix = (TextView) findViewById(R.id.txtMakeYourMix);
        scroll = (NestedScrollView) findViewById(R.id.scroll);
        linearIam = (LinearLayout) findViewById(R.id.linearIam);
        cardOwn = (CardView) findViewById(R.id.cardOwn);
        cardCategoryFavorites = (CardView) findViewById(R.id.cardCategoryFavorites);
        cardCategoryCollection = (CardView) findViewById(R.id.cardCategoryCollection);
        imgSelectedOwn = (ImageView) findViewById(R.id.imgSelectedOwn);
        imgSelectedFavorites = (ImageView) findViewById(R.id.imgSelectedFavorites);
        imgSelectedCollection = (ImageView) findViewById(R.id.imgSelectedCollection);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        editSearch = (EditText) findViewById(R.id.editSearch);
        imgClearSearch = (ImageView) findViewById(R.id.imgClearSearch);
        linearSuggestions = (LinearLayout) findViewById(R.id.linearSuggestions);
        txtSuggestions = (TextView) findViewById(R.id.txtsuggestions);
        listSuggestions = (RecyclerView) findViewById(R.id.listSuggestions);
        relativeSearch = (RelativeLayout) findViewById(R.id.relativeSearch);
        linearEmpty = (LinearLayout) findViewById(R.id.linearEmpty);
        listCategoriesSearch = (RecyclerView) findViewById(R.id.listCategoriesSearch);
        linearCategories = (LinearLayout) findViewById(R.id.linearCategories);
        linearSearch = (LinearLayout) findViewById(R.id.linearSearch);
        imgArrowSearchQuotes = (ImageView) findViewById(R.id.imgArrowSearchQuotes);
        linearSearchQuotes = (LinearLayout) findViewById(R.id.linearSearchQuotes);
        imgLockSearch = (ImageView) findViewById(R.id.imgLockSearch);
        txtQuotesSearch = (TextView) findViewById(R.id.txtQuotesSearch);
        linearSections = (LinearLayout) findViewById(R.id.linearSections);

        relativeCollections = findViewById(R.id.relativeCollections);
        relativeOwn = findViewById(R.id.relativeOwn);
        relativePastQuotes = findViewById(R.id.relativePastQuotes);
        relativeFavorites = findViewById(R.id.relativeFavorites);

    }

    /**
     * Wires every click, text, focus and scroll listener. Each navigation tap either starts a
     * screen directly or goes through the premium or buttonsActive gates.
     */
    private void setListeners() {

        ivClose.setOnClickListener(v -> finish());

        // Opens the premium screen with origin details; the result comes back under
        // PREMIUM_PURCHASED.
        txtUnlockAll.setOnClickListener(v -> {
            Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
            intent.putExtra("origin", "Category");
            intent.putExtra("extra_suborigin", "Categories - Unlock all");
            startActivityForResult(intent, PREMIUM_PURCHASED);
        });

        // The divider under the header shows only when the content has scrolled away from the top,
        // where scrollY is 0.
        scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (scroll.getScrollY() == 0) {
                linearDivider.setVisibility(View.GONE);
            } else {
                linearDivider.setVisibility(View.VISIBLE);
            }
        });

        // Premium users go to the own-mix screen; everyone else goes to the premium screen, tagged
        // with the "make own mix" suborigin.
        txtMakeYourMix.setOnClickListener(v -> {
            MixpanelManager.registerAction("Category mix touched", null, null);
            if (SettingsManager.isPremium()) {
                goCategoriesOwnMixActivity();
            } else {
                Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
                intent.putExtra("origin", "Category");
                intent.putExtra("extra_suborigin", "Categories - Make own mix");
                startActivityForResult(intent, PREMIUM_PURCHASED);
            }
        });

        imgClearSearch.setOnClickListener(v -> resetSearchUi());

        // Handles the keyboard's search key. Empty text runs no search, but returning true still
        // marks the search action as handled; any other action returns false and takes the default
        // handling.
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editSearch.getText().toString().length() != 0) {
                    searchText = editSearch.getText().toString();
                    hideKeyboardFrom(CategoriesActivity.this, editSearch);
                    doSearch();
                }
                return true;
            }
            return false;
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // count is the number of characters just inserted, not the total length. Typing "love"
            // one letter at a time gives count 1 each time and runs no search; pasting "love"
            // gives count 4 and searches at once. Live search runs only on API 24 and above.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!s.toString().isEmpty()) {
                        if (count >= 3) {
                            searchText = s.toString();
                            doSearch();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gaining focus swaps the category content for the suggestion panel; losing it brings back
        // linearCategories.
        editSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                animationSuggestions(true);
            } else {
                animationSuggestions(false);
            }
        });

        // Acts only when the query has more than 2 characters, the same limit doSearch uses for
        // the "query too short" text. Premium users open the full quote search with the query, and
        // others are sent to the premium screen.
        linearSearchQuotes.setOnClickListener(v -> {
            if (editSearch.getText().toString().length() > 2) {
                if (SettingsManager.isPremium()) {
                    Intent intent = new Intent(CategoriesActivity.this, com.velmerel.view.search.SearchActivity.class);
                    intent.putExtra("extra_word_search", editSearch.getText().toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
                    intent.putExtra("origin", "Category");
                    intent.putExtra("extra_suborigin", "Categories - Search Quote");
                    startActivityForResult(intent, PREMIUM_PURCHASED);
                }
            }
        });

        // With no own quotes the user is sent to write one; otherwise a category for own quotes is
        // built from string resources and sent through the normal openCategory gate.
        cardOwn.setOnClickListener(v -> {
            if (OwnQuotesManager.getOwnQuotes().isEmpty()) {
                MixpanelManager.registerAction("More - Add Your Own", null, null);
                startActivity(new Intent(CategoriesActivity.this, AddYourOwnActivity.class));
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            } else {
                currentCategory = new Category(getString(R.string.own_quotes_category), getString(R.string.own_quotes_category_name));
                openCategory(currentCategory);
            }
        });

        // With no favorites the favorites screen opens; otherwise a favorites category, built from
        // string resources, goes through openCategory.
        cardCategoryFavorites.setOnClickListener(v -> {
            if (FavoritesManager.getFavorites().isEmpty()) {
                MixpanelManager.registerAction("More - Favorites", null, null);
                startActivity(new Intent(CategoriesActivity.this, FavoritesActivity.class));
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            } else {
                currentCategory = new Category(getString(R.string.favorites_category), getString(R.string.favorites));
                openCategory(currentCategory);
            }
        });

        // Opens collections and tells that screen it was started from categories.
        cardCategoryCollection.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Collections", null, null);
            Intent intent = new Intent(CategoriesActivity.this, CollectionsActivity.class);
            intent.putExtra(Constants.EXTRA_FROM, "fromCategories");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        // Does the same as the collections card, from the row in the second block of shortcuts.
        relativeCollections.setOnClickListener(v -> {
            MixpanelManager.registerAction("More - Collections", null, null);
            Intent intent = new Intent(CategoriesActivity.this, CollectionsActivity.class);
            intent.putExtra(Constants.EXTRA_FROM, "fromCategories");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        // buttonsActive is cleared before the launch so a second tap does nothing; onResume or
        // onActivityResult sets it back. History is open only to premium users, and others are
        // sent to the premium screen.
        relativePastQuotes.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                MixpanelManager.registerAction("More - History", null, null);
                if (SettingsManager.isPremium()) {
                    startActivity(new Intent(CategoriesActivity.this, PastQuotesActivity.class));
                    overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
                } else {
                    Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
                    intent.putExtra("origin", "History");
                    startActivityForResult(intent, PREMIUM_PURCHASED);
                }
            }
        });
        // Always opens the add screen, whether or not own quotes exist.
        relativeOwn.setOnClickListener(view -> {
            MixpanelManager.registerAction("More - Add Your Own", null, null);
            startActivity(new Intent(CategoriesActivity.this, AddYourOwnActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });
        // Uses the same single-launch guard as the history row.
        relativeFavorites.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                MixpanelManager.registerAction("More - Favorites", null, null);
                startActivity(new Intent(CategoriesActivity.this, FavoritesActivity.class));
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            }
        });
    }

    /**
     * Uses the buttonsActive guard so a double tap cannot start two own-mix screens; the result
     * arrives under CATEGORIES_OWN_MIX.
     */
    private void goCategoriesOwnMixActivity() {
        if (buttonsActive) {
            buttonsActive = false;
            Intent intent = new Intent(this, CategoriesOwnMixActivity.class);
            startActivityForResult(intent, CATEGORIES_OWN_MIX);
        }
    }

    /**
     * With start true, the suggestion panel fades from alpha 0 to 1 and every category and result
     * view is hidden; setListener(null) removes any listener left on this view by an earlier
     * animation. With start false, only the category block comes back and the suggestions and
     * clear button are hidden.
     */
    private void animationSuggestions(boolean start) {
        if (start) {
            linearSuggestions.setVisibility(View.VISIBLE);
            linearSuggestions.setAlpha(0.0f);
            linearSuggestions.animate().alpha(1.0f).setListener(null);
            imgClearSearch.setVisibility(View.VISIBLE);
            linearCategories.setVisibility(View.GONE);
            linearSections.setVisibility(View.GONE);
            listSuggestions.setVisibility(View.VISIBLE);
            txtSuggestions.setVisibility(View.GONE);
            imgClearSearch.setVisibility(View.VISIBLE);
            listCategories.setVisibility(View.GONE);
            linearSearchQuotes.setVisibility(View.GONE);
            listCategoriesSearch.setVisibility(View.GONE);
            linearEmpty.setVisibility(View.GONE);
        } else {
            linearCategories.setVisibility(View.VISIBLE);
            linearSuggestions.setVisibility(View.GONE);
            imgClearSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Starts loading both ad types and takes the interstitial instance held by Quotes, then loads
     * it with this screen's dismissal listener.
     */
    private void prepareRewarded() {
        loadRewardedVideoAd();
        createNetworkChangeBroadcastReceiver();
        facebookInterstitialAd = Quotes.getFacebookInterstitialAd();
        requestNewFacebookInterstitial();
    }

    /**
     * The dark theme switches the dialog style and tints the icons and search field white or grey;
     * the light theme sets the dialog style and tints only the close icon.
     */
    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyle = R.style.DialogStyleDark;
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgSearch, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey)));
            ImageViewCompat.setImageTintList(imgClearSearch, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey)));
            ImageViewCompat.setImageTintList(imgLockSearch, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            relativeSearch.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            editSearch.setTextColor(getResources().getColor(android.R.color.white));
            editSearch.setHintTextColor(getResources().getColor(android.R.color.white));
        } else {
            dialogStyle = R.style.DialogStyleLight;
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so the view must be
     * attached to a window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The adapters are created and attached before loadSectionsAndCategories fills
     * listCategoriesSections, so its final updateItems call reaches a live adapter.
     */
    public void loadData() {
        GridLayoutManager divideListGrid = new GridLayoutManager(getApplicationContext(), 2);
        GridLayoutManager gridLayoutManagerSearch = new GridLayoutManager(getApplicationContext(), 2);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        GridLayoutManager gridLayoutManagerCategories = new GridLayoutManager(getApplicationContext(), 3);

        listCategories.setLayoutManager(gridLayoutManager);
        listCategories.setNestedScrollingEnabled(false);
        mCategoriesAdapter = new CategoriesAdapter(listCategoriesSections, gridLayoutManager, 2, this, this);
        listCategories.setAdapter(mCategoriesAdapter);

        listCategoriesSearch.setLayoutManager(gridLayoutManagerCategories);
        listCategoriesSearch.setNestedScrollingEnabled(false);
        categoriesSearchAdapter = new CategoriesSearchAdapter(mSearchCategories, this, this);
        listCategoriesSearch.setAdapter(categoriesSearchAdapter);

        loadSectionsAndCategories();
        changePremiumVisibility();
        loadSuggestions();
    }

    /**
     * Only hides the unlock prompt and the search lock for premium users; nothing here shows them
     * again.
     */
    private void changePremiumVisibility() {
        if (SettingsManager.isPremium()) {
            txtUnlockAll.setVisibility(View.GONE);
            imgLockSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the resource array to mSuggestions, so calling it a second time would list every
     * suggestion twice.
     */
    private void loadSuggestions() {
        String[] array = getResources().getStringArray(R.array.suggestions);
        mSuggestions.addAll(Arrays.asList(array));
        mSuggestionsAdapter = new SuggestionsAdapter(mSuggestions, this, this);
        LinearLayoutManager lmQuotes = new LinearLayoutManager(this);
        listSuggestions.setLayoutManager(lmQuotes);
        listSuggestions.setAdapter(mSuggestionsAdapter);
    }

    /**
     * The receiver listens for both connectivity changes and Wi-Fi state changes and is given this
     * activity.
     */
    private void createNetworkChangeBroadcastReceiver() {
        myReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(myReceiver, intentFilter);
    }


    /**
     * The loaded flag is cleared before the request so the show path never uses an ad that is
     * being replaced. Only the success callback is overridden, so a failed load leaves the flag
     * false.
     */
    public void loadRewardedVideoAd() {
        mRewardedVideoAdLoaded = false;
        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedVideoAd = rewardedAd;
                        mRewardedVideoAdLoaded = true;
                    }
                });
    }

    /**
     * Expects mRewardedVideoAdLoaded to be true and rewardedDialog to exist. The reward callback
     * grants temporary premium and loads currentCategory; the dialog is dismissed as soon as the
     * ad shows, and the next ad starts loading for the following tap.
     */
    public void showRewardedVideoAd() {
        mRewardedVideoAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                MixpanelManager.registerAction("Categories - Watched Rewarded Ad", null, null);
                Quotes.startTemporalPremium();
                goBackAndLoadCategory(currentCategory);
            }
        });
        rewardedDialog.dismiss();
        loadRewardedVideoAd();
    }

    /**
     * Builds an id-to-category map, then adds each section as a header followed by its categories
     * in the section's order. The section named "Categories" gets no header. Example: sections
     * Popular[a,b] and Categories[c] give Popular, a, b, c. An id missing from the map adds null.
     * With no sections, the plain category list is used.
     */
    private void loadSectionsAndCategories() {
        Information info = AppDataManager.getInformation(this);
        HashMap<String, Category> allCategoriesMap = new HashMap<>();
        ArrayList<Category> categories = info.getCategories();
        ArrayList<Section> sections = info.getSections();
        for (Category category : categories) {
            allCategoriesMap.put(category.getId(), category);
        }
        if (!sections.isEmpty()) {
            for (Section section : sections) {
                if (!section.getName().equals("Categories")) {
                    listCategoriesSections.add(section);
                }
                // Categories are added as separate grid items right after their header.
                for (String categoryId : section.getCategoriesId()) {
                    listCategoriesSections.add(allCategoriesMap.get(categoryId));
                }
            }
        } else {
            listCategoriesSections.addAll(categories);
        }
        if (mCategoriesAdapter != null) mCategoriesAdapter.updateItems(listCategoriesSections);
    }

    /**
     * Adds each section as one item that holds its own categories, rather than as a flat list. A
     * "most recent" section comes first only when exactly 5 recent categories exist, with their
     * ids in reverse order.
     */
    private void loadSectionsAndCategoriesIam() {
        listCategories.setPadding(0, 0, 0, 0);
        Information info = AppDataManager.getInformation(this);
        HashMap<String, Category> allCategoriesMap = new HashMap<>();
        ArrayList<Category> categories = info.getCategories();
        ArrayList<Section> sections = info.getSections();
        for (Category category : categories) {
            allCategoriesMap.put(category.getId(), category);
        }
        if (!sections.isEmpty()) {
            // The recent list must be exactly 5 long for this section to appear; any other size
            // leaves it out.
            if (CategoryManager.getRecentCategories().size() == 5) {
                ArrayList<String> listRecents = new ArrayList<>();
                for (Category recent : CategoryManager.getRecentCategories()) listRecents.add(recent.getId());
                Collections.reverse(listRecents);
                Section recentSection = new Section(getString(R.string.most_recent), listRecents);
                listCategoriesSections.add(recentSection);
            }
            // addCategoryToSection attaches the resolved category objects to the section, so the
            // adapter renders each whole section from a single item.
            for (Section section : sections) {
                for (String categoryId : section.getCategoriesId())
                    section.addCategoryToSection(allCategoriesMap.get(categoryId));
                listCategoriesSections.add(section);
            }
        } else {
            listCategoriesSections.addAll(categories);
        }
        if (sectionsAdapter != null) sectionsAdapter.updateItems(listCategoriesSections);
    }

    /**
     * Like the variant above, but sections with 4 or more ids are reordered by day before their
     * categories are attached. The "Categories" section loses its title and is followed by the
     * recent section when exactly 6 recent categories exist.
     */
    private void loadSectionsAndCategoriesMotivation() {
        listCategories.setPadding(0, 0, 0, 0);
        Information info = AppDataManager.getInformation(this);
        HashMap<String, Category> allCategoriesMap = new HashMap<>();
        ArrayList<Category> categories = info.getCategories();
        ArrayList<Section> sections = info.getSections();
        for (Category category : categories) {
            allCategoriesMap.put(category.getId(), category);
        }
        if (!sections.isEmpty()) {
            for (Section section : sections) {
                // Ordering runs before the categories are attached, so the attached objects follow
                // the new order.
                if (section.getCategoriesId().size() >= 4) {
                    CategoryManager.orderCategoriesByDay(section);
                }
                for (String categoryId : section.getCategoriesId()) {
                    Category category = allCategoriesMap.get(categoryId);
                    section.addCategoryToSection(category);
                }
                // This section gets an empty name and is placed straight before the recent
                // section, unlike the other sections.
                if (section.getName().equals("Categories")) {
                    section.setName("");
                    listCategoriesSections.add(section);
                    if (CategoryManager.getRecentCategories().size() == 6) {
                        ArrayList<String> listRecents = new ArrayList<>();
                        for (Category recent : CategoryManager.getRecentCategories()) listRecents.add(recent.getId());
                        Collections.reverse(listRecents);
                        Section recentSection = new Section(getString(R.string.most_recent), listRecents);
                        listCategoriesSections.add(recentSection);
                    }
                } else {
                    listCategoriesSections.add(section);
                }
            }
        } else {
            listCategoriesSections.addAll(categories);
        }
        if (sectionsAdapter != null) sectionsAdapter.updateItems(listCategoriesSections);
    }

    /**
     * Hides the selection marks on the three shortcut cards; openCategory calls this first so no
     * mark stays from an earlier choice.
     */
    public void clearPrincipalCategories() {
        imgSelectedFavorites.setVisibility(View.GONE);
        imgSelectedOwn.setVisibility(View.GONE);
        imgSelectedCollection.setVisibility(View.GONE);
    }

    /**
     * Closing the interstitial counts as the reward: it dismisses the watch-ad dialog if the
     * screen is still alive, loads the next interstitial, grants temporary premium and loads
     * currentCategory. With no interstitial instance, nothing is loaded.
     */
    private void requestNewFacebookInterstitial() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.loadAd(facebookInterstitialAd
                    .buildLoadAdConfig()
                    .withAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            if (rewardedDialog != null && !isFinishing()) rewardedDialog.dismiss();
                            requestNewFacebookInterstitial();
                            MixpanelManager.registerAction("Categories - Watched Rewarded Ad", null, null);
                            Quotes.startTemporalPremium();
                            goBackAndLoadCategory(currentCategory);
                        }
                    })
                    .withCacheFlags(CacheFlag.ALL)
                    .build());
        }
    }

    /**
     * Fallback dialog with a pager of native ad sections that pages itself. Closing it grants
     * temporary premium and loads currentCategory; the premium button goes through
     * goPremiumActivity.
     */
    private void showNativeSections() {
        AppCompatDialog alertDialog = new AppCompatDialog(this, dialogStyle);
        alertDialog.setContentView(R.layout.dialog_native_sections);
        alertDialog.setCanceledOnTouchOutside(true);
        ViewPagerWrap pagerSections = alertDialog.findViewById(R.id.pagerSections);
        TabLayout pagerIndicator = alertDialog.findViewById(R.id.pagerIndicator);
        Button btnGoPremium = alertDialog.findViewById(R.id.btnGoPremium);
        ImageView icClose = alertDialog.findViewById(R.id.icClose);
        LinearLayout llQuoteView = alertDialog.findViewById(R.id.llQuoteView);
        ArrayList<NativeAdSection> nativeAdsSections = new ArrayList<>();
        nativeAdsSections.addAll(NativeAdsManager.getNativeAdsSection(this));
        NativeAdsSectionViewPagerAdapter nativeAdsSectionViewPagerAdapter = new NativeAdsSectionViewPagerAdapter(nativeAdsSections, this);
        pagerSections.setAdapter(nativeAdsSectionViewPagerAdapter);
        // The offscreen limit equals the page count, so every page stays built while the pager
        // cycles.
        pagerSections.setOffscreenPageLimit(nativeAdsSections.size());
        pagerIndicator.setupWithViewPager(pagerSections);

        if (SettingsManager.isDarkMode()) {
            llQuoteView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(width, height);
        btnGoPremium.setOnClickListener(view -> goPremiumActivity("NativeAd"));
        icClose.setOnClickListener(view -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
        });

        // Created while showNativeSections runs on the UI thread, so the posted updates run on the
        // main thread where the pager can be changed.
        final Handler handler = new Handler();
        final int delay = 2000; // 1000 milliseconds == 1 second
        // The timer thread only posts Update to the handler, because views must not be touched off
        // the main thread.
        Timer timer = new Timer();

        // Cycles through the pager pages, wrapping back to the first, until the dialog is closed
        // or this screen finishes; then the timer stops.
        final Runnable Update = () -> {
            if (!alertDialog.isShowing() || isFinishing()) {
                timer.cancel();
                return;
            }
            // With page starting at 1, the pager moves to 1, 2, 3; at 4 it goes back to 0, then 1,
            // and so on, changing every 2 seconds.
            if (page == 4) {
                page = 0;
            }
            pagerSections.setCurrentItem(page++, true);
        };

        // The first change comes one delay after scheduling and then repeats every delay.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, delay, delay);


        // Shown only when the screen is not finishing, because showing a dialog on a finishing
        // activity can fail.
        if (!alertDialog.isShowing() && !isFinishing()) alertDialog.show();
    }

    /**
     * Fallback dialog for another app. Tapping outside does not close it, so the user leaves only
     * through close or download, and both grant temporary premium and load currentCategory.
     */
    private void showNativeApp() {
        AppCompatDialog alertDialog = new AppCompatDialog(this, dialogStyle);
        alertDialog.setContentView(R.layout.dialog_native_app);
        alertDialog.setCanceledOnTouchOutside(false);
        Button btnDownload = alertDialog.findViewById(R.id.btnDownload);
        ImageView icClose = alertDialog.findViewById(R.id.icClose);
        LinearLayout llQuoteView = alertDialog.findViewById(R.id.llQuoteView);
        if (SettingsManager.isDarkMode()) {
            llQuoteView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(width, height);
        icClose.setOnClickListener(v -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
        });
        btnDownload.setOnClickListener(v -> {
            // Opens the other app before granting temporary premium and loading the category,
            // which may finish this screen.
            Utils.openApp("com.velmerel.motivation", CategoriesActivity.this);
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
        });

        if (!alertDialog.isShowing() && !isFinishing()) alertDialog.show();
    }

    /**
     * Fallback dialog listing other apps. Each row grants temporary premium and loads
     * currentCategory before opening its app; closing grants the same without opening anything.
     */
    private void showNativeOurApps() {
        AppCompatDialog alertDialog = new AppCompatDialog(this, dialogStyle);
        alertDialog.setContentView(R.layout.dialog_our_apps);
        alertDialog.setCanceledOnTouchOutside(true);
        LinearLayout relativeVocabullary = alertDialog.findViewById(R.id.relativeVocabulary);
        LinearLayout relativeJokes = alertDialog.findViewById(R.id.relativeJokes);
        LinearLayout relativeIam = alertDialog.findViewById(R.id.relativeIam);
        LinearLayout relativeMotivation = alertDialog.findViewById(R.id.relativeMotivation);
        LinearLayout relativeFacts = alertDialog.findViewById(R.id.relativeFacts);
        ImageView icClose = alertDialog.findViewById(R.id.icClose);
        LinearLayout llQuoteView = alertDialog.findViewById(R.id.llQuoteView);
        if (SettingsManager.isDarkMode()) {
            llQuoteView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(width, height);
        // This row is hidden, so its listener below never fires from the dialog.
        relativeJokes.setVisibility(View.GONE);

        relativeVocabullary.setOnClickListener(v -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
            Utils.openApp("com.velmerel.vocabulary", CategoriesActivity.this);
        });
        relativeIam.setOnClickListener(view -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
            Utils.openApp("com.velmerel.iam", CategoriesActivity.this);
        });
        relativeJokes.setOnClickListener(view -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
            Utils.openApp("com.velmerel.jokes", CategoriesActivity.this);
        });
        relativeFacts.setOnClickListener(view -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
            Utils.openApp("com.velmerel.facts", CategoriesActivity.this);
        });
        relativeMotivation.setOnClickListener(view -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
            Utils.openApp("com.velmerel.motivation", CategoriesActivity.this);
        });
        icClose.setOnClickListener(view -> {
            Quotes.startTemporalPremium();
            goBackAndLoadCategory(currentCategory);
        });

        if (!alertDialog.isShowing() && !isFinishing()) alertDialog.show();
    }

    /**
     * The iam package chooses the iam texts and image, and every other package gets the jokes
     * texts. Download only opens the app or its store page and leaves the dialog up; cancel
     * selects the category, clears the own mix and closes this screen with RESULT_OK.
     */
    private void showDownloadAppDialog(String packageName, Category category) {
        MixpanelManager.registerAction("Categories - Alert Show", null, null);
        downloadAppDialog = new AppCompatDialog(this, dialogStyle);
        downloadAppDialog.setContentView(R.layout.dialog_download_app);
        downloadAppDialog.setCanceledOnTouchOutside(true);

        TextView cancel = downloadAppDialog.findViewById(R.id.cancel);
        LinearLayout linearDialog = downloadAppDialog.findViewById(R.id.linearDialog);
        TextView txtNameApp = downloadAppDialog.findViewById(R.id.txtNameApp);
        TextView txtMessageApp = downloadAppDialog.findViewById(R.id.txtMessageApp);
        ImageView imgDownload = downloadAppDialog.findViewById(R.id.imgDownload);
        Button btnDownload = downloadAppDialog.findViewById(R.id.btnDownload);
        if (SettingsManager.isDarkMode())
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        downloadAppDialog.getWindow().setLayout(width, height);
        if (packageName.equals("com.velmerel.iam")) {
            txtNameApp.setText(getString(R.string.download_iam));
            txtMessageApp.setText(getString(R.string.download_iam_message));
            imgDownload.setImageResource(R.drawable.img_download_iam);
        } else {
            txtNameApp.setText(getString(R.string.download_jokes));
            txtMessageApp.setText(getString(R.string.download_jokes_message));
            imgDownload.setImageResource(R.drawable.img_download_jokes);
        }

        // Goes through openApp, which falls back to the store when the package is not installed.
        btnDownload.setOnClickListener(v -> openApp(packageName));

        cancel.setOnClickListener(v -> {
            downloadAppDialog.dismiss();
            CategoryManager.setCategorySelected(category.getId());
            CategoryManager.clearCategoriesOwnMix();
            MixpanelManager.registerAction("Selected Category", "Category", currentCategory.getId());
            setResult(RESULT_OK, new Intent());
            finish();
        });
        if (!downloadAppDialog.isShowing() && !isFinishing()) downloadAppDialog.show();
    }

    /**
     * Picks one fallback dialog at random. When both other packages are installed, max is 2 and
     * only values 0 and 1 occur, so the native-app dialog is never chosen; otherwise nextInt(3)
     * can return 2 and show it.
     */
    private void showPremium() {
        new Random().nextInt(3);
        int max;
        if (Utils.isPackageInstalled("com.velmerel.motivation", getPackageManager()) && Utils.isPackageInstalled("com.velmerel.iam", getPackageManager())) {
            max = 2; // Native app ad is left out
        } else {
            max = 3;
        }
        switch (new Random().nextInt(max)) {
            case 0:
                MixpanelManager.registerAction("Show Custom App Ad", "Identifier", "Our Apps");
                showNativeOurApps();
                break;
            case 1:
                MixpanelManager.registerAction("Show Custom App Ad", "Identifier", "Sections");
                showNativeSections();
                break;
            case 2:
                MixpanelManager.registerAction("Show Custom App Ad", "Identifier", "Native App");
                showNativeApp();
                break;
        }
    }

    /**
     * Dialog for a free category when the user has no premium: watch an ad to unlock it or go
     * premium. It relies on currentCategory being set.
     */
    private void showRewardedOrPremiumDialog() {
        MixpanelManager.registerAction("Categories - Alert Show", null, null);
        rewardedDialog = new AppCompatDialog(this, dialogStyle);
        rewardedDialog.setContentView(R.layout.dialog_click_category);
        rewardedDialog.setCanceledOnTouchOutside(true);
        Button watchAd = rewardedDialog.findViewById(R.id.watchAd);
        Button goPremium = rewardedDialog.findViewById(R.id.goPremium);
        LinearLayout linearDialog = rewardedDialog.findViewById(R.id.linearDialog);
        ImageView imgCategory = rewardedDialog.findViewById(R.id.imgCategory);
        ImageView icClose = rewardedDialog.findViewById(R.id.icClose);
        if (SettingsManager.isDarkMode())
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        String category = currentCategory.getId();
        // The category image is found by a drawable whose name equals the category id; the lookup
        // returns 0 when no drawable has that name.
        int drawable = getResources().getIdentifier(category, "drawable", getPackageName());
        imgCategory.setImageResource(drawable);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        rewardedDialog.getWindow().setLayout(width, height);

        watchAd.setOnClickListener(view -> {

            MixpanelManager.registerAction("Show Ad", null, null);
            MixpanelManager.registerAction("Rewarded Ad", null, null);

            // Tries the rewarded ad first, then a loaded and still valid interstitial. With
            // neither, the first tap shows a toast and schedules a fallback dialog after 3
            // seconds; a second tap within that time shows the fallback at once and clears the
            // flag, so the delayed runnable then does nothing.
            if (mRewardedVideoAdLoaded) {
                showRewardedVideoAd();
            } else {
                if (facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                    facebookInterstitialAd.show();
                } else {
                    if (!addCantLoadedSecondTry) {
                        MixpanelManager.registerAction("Themes - No ad Available", null, null);
                        Toast.makeText(CategoriesActivity.this, getString(R.string.ad_not_loaded), Toast.LENGTH_LONG).show();
                        addCantLoadedSecondTry = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            // double check the flag is still true
                            if (addCantLoadedSecondTry) {
                                showPremium();
                                rewardedDialog.dismiss();
                            }
                        }, 3000);
                    } else {
                        addCantLoadedSecondTry = false;
                        showPremium();
                        rewardedDialog.dismiss();
                    }
                }
            }
        });

        // Uses the single-launch guard; the dialog is dismissed after the premium screen starts.
        goPremium.setOnClickListener(view -> {
            if (buttonsActive) {
                buttonsActive = false;
                Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
                intent.putExtra("origin", "Category");
                intent.putExtra("extra_suborigin", "Categories - Rewarded");
                startActivityForResult(intent, PREMIUM_PURCHASED);
                rewardedDialog.dismiss();
            }
        });

        icClose.setOnClickListener(view -> rewardedDialog.dismiss());
        // However the dialog goes, a fallback still waiting to show is dropped.
        rewardedDialog.setOnDismissListener(dialog -> addCantLoadedSecondTry = false);
        if (SettingsManager.isDarkMode())
            ImageViewCompat.setImageTintList(icClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));

        if (!rewardedDialog.isShowing() && !isFinishing()) rewardedDialog.show();
    }

    /**
     * Opens the package if a launch intent exists. Otherwise it tries the store app's market URI,
     * and when no app handles that URI it opens the store's web page instead.
     */
    public void openApp(String app) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(app);

        if (intent != null) {
            startActivity(intent);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen sets the tap guard back, whatever the request code.
        buttonsActive = true;
        if (requestCode == PREMIUM_PURCHASED) {
            if (resultCode == RESULT_OK) {
                if (mCategoriesAdapter != null) mCategoriesAdapter.notifyDataSetChanged();
                if (sectionsAdapter != null) sectionsAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == CATEGORIES_OWN_MIX) {
            if (resultCode == RESULT_OK) {
                goBackAndLoadOwnMix();
            }
        }
    }

    /**
     * Selects no single category, so the caller falls back to the own mix, and then returns
     * RESULT_OK.
     */
    public void goBackAndLoadOwnMix() {
        CategoryManager.setCategorySelected(null);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * A null category only closes the screen. Favorites with the language suffix and no favorites
     * opens the favorites screen; own quotes with none opens its empty screen; the two ids that
     * belong to other apps show the download dialog. Any other id is stored as the selection,
     * clears the own mix and returns RESULT_OK.
     */
    public void goBackAndLoadCategory(Category category) {
        if (category != null) {
            MixpanelManager.registerAction("Selected Category", "Category", currentCategory.getId());
            if (category.getId().equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles()) && FavoritesManager.getFavorites().isEmpty())
                startActivity(new Intent(CategoriesActivity.this, FavoritesActivity.class));
            else if (category.getId().equals(getString(R.string.own_quotes_category)) && OwnQuotesManager.getOwnQuotes().isEmpty())
                startActivity(new Intent(CategoriesActivity.this, YourOwnEmptyActivity.class));
            else if (category.getId().equals("funny"))
                showDownloadAppDialog("com.velmerel.jokes", category);
            else if (category.getId().equals("affirmations")
                    || currentCategory.getId().equals("affirmations_es"))
                showDownloadAppDialog("com.velmerel.iam", category);
            else {
                // The selection is stored before finish so the calling screen can read it when
                // RESULT_OK arrives.
                CategoryManager.setCategorySelected(category.getId());
                CategoryManager.clearCategoriesOwnMix();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Puts the suggestion into the box, records it as searchText and searches; the keyboard is
     * hidden first so the results are not covered.
     */
    @Override
    public void onSuggestionClick(int pos) {
        editSearch.setText(mSuggestions.get(pos));
        MixpanelManager.registerAction("Search Suggestion Touched", null, null);
        searchText = mSuggestions.get(pos);
        hideKeyboardFrom(CategoriesActivity.this, editSearch);
        doSearch();
    }

    /**
     * Matches are case-insensitive substring matches against quote lines and category titles.
     * Quotes are also passed through removeDuplicates before being counted. The results view
     * appears when either list has a match, and the empty view when both are empty.
     */
    private void doSearch() {
        MixpanelManager.registerAction("Searched", null, null);
        mSearchQuotes = new ArrayList<>();
        // On API 24 and above the stream keeps every match and leaves deduplication to
        // removeDuplicates; the loop below also skips a line already added as is or in lower case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.mSearchQuotes = (ArrayList<String>) allQuotes.stream()
                    .filter(s -> (s.toLowerCase().contains(searchText.toLowerCase())))
                    .collect(Collectors.toList());
        } else {
            for (String s : allQuotes) {
                if (s.toLowerCase().contains(searchText.toLowerCase())) {
                    if (!mSearchQuotes.contains(s) && !mSearchQuotes.contains(s.toLowerCase())) {
                        mSearchQuotes.add(s);
                    }
                }
            }
        }

        // A category is added once, even when its title matches more than one way.
        mSearchCategories = new ArrayList<>();
        for (Category category : allCategories) {
            if (category.getTitle().toLowerCase().contains(searchText.toLowerCase())) {
                if (!mSearchCategories.contains(category)) {
                    mSearchCategories.add(category);
                }
            }
        }
        listSuggestions.setVisibility(View.GONE);
        txtSuggestions.setVisibility(View.GONE);
        imgClearSearch.setVisibility(View.VISIBLE);
        mSearchQuotes = QuotesManager.removeDuplicates(mSearchQuotes);
        if (mSearchQuotes.isEmpty() && mSearchCategories.isEmpty()) {
            listCategories.setVisibility(View.GONE);
            linearSearchQuotes.setVisibility(View.GONE);
            listCategoriesSearch.setVisibility(View.GONE);
            linearEmpty.setVisibility(View.VISIBLE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            listCategories.setVisibility(View.GONE);
            listCategoriesSearch.setVisibility(View.VISIBLE);
            if (categoriesSearchAdapter != null) {
                categoriesSearchAdapter.updateItems(mSearchCategories);
            }
            linearSearchQuotes.setVisibility(View.VISIBLE);
            // With 2 characters or fewer, a "too short" text replaces the count and the arrow is
            // hidden, matching the more-than-2 rule in the row's click listener.
            if (editSearch.getText().toString().length() <= 2) {
                txtQuotesSearch.setText(getString(R.string.quotes_search_small));
                imgArrowSearchQuotes.setVisibility(View.GONE);
            } else {
                imgArrowSearchQuotes.setVisibility(View.VISIBLE);
                // The message depends on the count: 1 gives the single form, more than 1000 the
                // capped form, and anything else, including 0 when only categories matched, the
                // numbered form.
                if (mSearchQuotes.size() == 1) {
                    txtQuotesSearch.setText(getString(R.string.quotes_search_one, editSearch.getText().toString()));
                } else if (mSearchQuotes.size() > 1000) {
                    txtQuotesSearch.setText(getString(R.string.quotes_search_more_1000, editSearch.getText().toString()));
                } else {
                    txtQuotesSearch.setText(getString(R.string.quotes_search_multiple, mSearchQuotes.size(), editSearch.getText().toString()));
                }
            }
        }
        // The logged result count is the number of matching categories only, not the number of
        // quotes.
        ArrayList<String> attributes = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        attributes.add("Text");
        values.add(searchText.toLowerCase());
        attributes.add("Results");
        values.add(mSearchCategories.size() + "");
        MixpanelManager.registerActionMixPanelParams("Searched", attributes, values);
    }

    /**
     * A tap from the section adapter goes through the same gate as grid taps.
     */
    @Override
    public void onCategoryClick(Category item) {
        openCategory(item);
    }

    /**
     * position must point at a Category item in listCategoriesSections, not at a Section header,
     * for the cast to succeed.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        openCategory((Category) listCategoriesSections.get(position));
        currentCategory = (Category) listCategoriesSections.get(position);
    }

    /**
     * Uses the same gate as openCategory for a tapped search result, except that locked categories
     * open the premium screen without the buttonsActive guard.
     */
    @Override
    public void categorySearchClick(View v, int position) {
        currentCategory = mSearchCategories.get(position);
        ArrayList<String> attributes = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        attributes.add("Category");
        values.add(currentCategory.getId());
        attributes.add("Text");
        values.add(searchText.toLowerCase());
        MixpanelManager.registerAction("Category Touched", "Category", currentCategory.getId());
        // The default category, favorites and own quotes are always open, as is every category for
        // premium users.
        if (currentCategory.getId().equalsIgnoreCase(getString(R.string.default_category) + SettingsManager.getLanguageFiles()) ||
                currentCategory.getId().equalsIgnoreCase(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles()) ||
                currentCategory.getId().equalsIgnoreCase(getString(R.string.own_quotes_category)) ||
                SettingsManager.isPremium()) {
            goBackAndLoadCategory(currentCategory);
        } else {
            if (currentCategory.isFree()) {
                if (currentCategory.getId().equals("funny")) {
                    showDownloadAppDialog("com.velmerel.jokes", currentCategory);
                } else if (currentCategory.getId().equals("affirmations")
                        || currentCategory.getId().equals("affirmations_es")) {
                    showDownloadAppDialog("com.velmerel.iam", currentCategory);
                } else if (currentCategory.isFree() && SettingsManager.isTemporalPremium()) {
                    goBackAndLoadCategory(currentCategory);
                } else {
                    showRewardedOrPremiumDialog();
                }
            } else {
                Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
                intent.putExtra("origin", "Category");
                intent.putExtra("extra_category", currentCategory.getId());
                intent.putExtra("extra_suborigin", "Categories - Click");
                startActivityForResult(intent, PREMIUM_PURCHASED);
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate; each registration has exactly one matching
     * unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * With text in the search box, back clears the search instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (!editSearch.getText().toString().isEmpty()) {
            imgClearSearch.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the category view and hides every search view and the keyboard. Setting the text to
     * empty runs the watcher, which skips empty text, so no search starts; searchText is cleared
     * last.
     */
    public void resetSearchUi() {
        linearSuggestions.setAlpha(0.0f);
        linearSuggestions.setVisibility(View.GONE);
        linearCategories.setVisibility(View.VISIBLE);
        listCategories.setVisibility(View.VISIBLE);
        linearSuggestions.setVisibility(View.GONE);
        imgClearSearch.setVisibility(View.GONE);
        linearSearchQuotes.setVisibility(View.GONE);
        listCategoriesSearch.setVisibility(View.GONE);
        linearEmpty.setVisibility(View.GONE);
        hideKeyboardFrom(CategoriesActivity.this, editSearch);
        // Keeps the keyboard hidden afterwards, even when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editSearch.clearFocus();
        editSearch.setText("");
        searchText = "";
    }

    /**
     * Clears the card marks, records the category and routes it: open categories go straight back,
     * free ones go to a download dialog, straight back under temporary premium, or to the watch-ad
     * dialog, and locked ones go to the premium screen.
     */
    private void openCategory(Category category) {
        clearPrincipalCategories();
        currentCategory = category;
        MixpanelManager.registerAction("Category Touched", "Category", currentCategory.getId());
        // Ids are compared ignoring case; the default and favorites ids carry the language-files
        // suffix, and the own-quotes id does not.
        if (currentCategory.getId().equalsIgnoreCase(getString(R.string.default_category) + SettingsManager.getLanguageFiles()) ||
                currentCategory.getId().equalsIgnoreCase(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles()) ||
                currentCategory.getId().equalsIgnoreCase(getString(R.string.own_quotes_category)) ||
                SettingsManager.isPremium()) {

            goBackAndLoadCategory(currentCategory);
        } else {
            if (currentCategory.isFree()) {
                if (currentCategory.getId().equals("funny")) {
                    showDownloadAppDialog("com.velmerel.jokes", currentCategory);
                } else if (currentCategory.getId().equals("affirmations")
                        || currentCategory.getId().equals("affirmations_es")) {
                    showDownloadAppDialog("com.velmerel.iam", currentCategory);
                } else if (currentCategory.isFree() && SettingsManager.isTemporalPremium()) {
                    goBackAndLoadCategory(currentCategory);
                } else {
                    showRewardedOrPremiumDialog();
                }
            } else {
                // Goes through the guarded premium launch, which also passes the category id.
                goPremiumActivity("Categories Search");
            }
        }
    }

    /**
     * Opens the iam app, grants temporary premium and then loads currentCategory.
     */
    private void openIamAndLoadCategory(View v) {
        Utils.openApp("com.velmerel.iam", CategoriesActivity.this);
        Quotes.startTemporalPremium();
        goBackAndLoadCategory(currentCategory);
    }

    /**
     * Opens the other app, grants temporary premium and then loads currentCategory.
     */
    private void openMotivationAndLoadCategory(View v) {
        Utils.openApp("com.velmerel.motivation", CategoriesActivity.this);
        Quotes.startTemporalPremium();
        goBackAndLoadCategory(currentCategory);
    }

    /**
     * The sections block is visible only when the stored test variant is "B"; a null or any other
     * value hides it.
     */
    private void loadTest() {
        if (SettingsManager.getTestActiveCategories() != null && SettingsManager.getTestActiveCategories().equals("B")) {
            linearSections.setVisibility(View.VISIBLE);
        } else {
            linearSections.setVisibility(View.GONE);
        }
    }

    /**
     * Needs currentCategory to be set, since its id goes into the intent; the guard blocks a
     * second launch until this screen is back.
     */
    private void goPremiumActivity(String origin) {
        if (buttonsActive) {
            buttonsActive = false;
            Intent intent = new Intent(CategoriesActivity.this, PremiumActivity.class);
            intent.putExtra("origin", origin);
            intent.putExtra("extra_category", currentCategory.getId());
            intent.putExtra("extra_suborigin", "Categories - Click");
            startActivityForResult(intent, PREMIUM_PURCHASED);
        }
    }

    @Override
    protected void onResume() {
        // Sets the tap guard back for launches that were started without a result request.
        super.onResume();
        buttonsActive = true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For each category, reads the raw resource whose name equals the category id, one quote per
     * line, into allQuotes. The "favorites" id and ids with no resource, for which the lookup
     * returns 0, are skipped.
     */
    private void initQuotesCategories() {
        Information information = AppDataManager.getInformation(this);
        allCategories.addAll(information.getCategories());

        for (Category category : allCategories) {
            InputStream inputStream;
            int rawId;
            BufferedReader reader;
            String mLine;
            try {
                rawId = getResources().getIdentifier(category.getId(), "raw", getPackageName());
                if (category.getId().equals("favorites") || rawId == 0) {
                    // Do nothing
                } else {
                    inputStream = getResources().openRawResource(rawId);
                    // The files are decoded as UTF-8 so non-ASCII quote text reads correctly.
                    reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    while ((mLine = reader.readLine()) != null) {
                        allQuotes.add(mLine);
                    }
                    reader.close();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
