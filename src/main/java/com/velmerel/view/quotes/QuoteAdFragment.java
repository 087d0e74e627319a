/*
 * Shows one ad page among the quotes. On view creation it asks the hosting QuotesHomeActivity for
 * a Facebook native ad, then an AdMob native ad, and binds whichever it finds into prebuilt
 * layouts. With neither, it falls back to an in-house promotion picked at random. bindUi caches
 * all views once the layout is inflated, so every other method depends on onCreateView having run
 * first. The in-house promotions are inflated into llContainer: a list of sister apps, a pager of
 * sections that a Timer slides on its own, or a single-app card. Ad displays and several taps are
 * reported through MixpanelManager.
 */
package com.velmerel.view.quotes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.NativeAdsManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.NativeAdSection;
import com.velmerel.utils.Utils;
import com.velmerel.utils.customviews.ViewPagerWrap;
import com.velmerel.view.quotes.adapters.NativeAdsSectionViewPagerAdapter;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted by a QuotesHomeActivity: several methods cast getActivity() to that type without
 * checking.
 */
public class QuoteAdFragment extends Fragment {

    private View rootView;
    /**
     * Drives the section pager's auto-slide. It is created only in showNativeSections and
     * cancelled in onDestroy, so it stays null when another ad type is shown.
     */
    private Timer timer;
    private LinearLayout quoteView;

    private TextView txtRemoveAds;

    private LinearLayout llContainer;

    // Admob ads
    private NativeAdView nativeAdView;

    private ImageView ad_app_icon;

    private TextView ad_headline;

    private TextView ad_advertiser;

    private RatingBar ad_stars;

    private TextView ad_body;

    private MediaView ad_media;

    private TextView ad_price;

    private TextView ad_store;

    private Button ad_call_to_action;

    private LinearLayout linearAddAdmob;

    // Facebook ads
    private NativeAdLayout nativeAdFacebook;

    private LinearLayout linearAddFacebook;

    private com.facebook.ads.MediaView nativeAdIcon;

    private TextView nativeAdTitle;

    private com.facebook.ads.MediaView nativeAdMedia;

    private TextView nativeAdSocialContext;

    private TextView nativeAdBody;

    private TextView sponsoredLabel;

    private Button nativeAdCallToAction;


    /**
     * Next pager index for the auto-slide. Starting at 1 means the first tick moves away from page
     * 0, which the pager shows when it is set up.
     */
    private int page = 1;

    /**
     * Shared by the AdMob view and each of its asset views, so a tap on any of them is logged to
     * Mixpanel under the same action name.
     */
    View.OnClickListener nativeAddListener = view -> {
        MixpanelManager.registerAction("Native Ad Touched", null, null);
    };

    /**
     * Looks up every view from rootView once. The fields stay null until this runs, so it must
     * follow the inflate in onCreateView and come before any binding or listener setup. Views of
     * both ad networks are bound, although only one network is filled per display.
     */
    private void bindUi() {
        quoteView = rootView.findViewById(R.id.llQuoteView);
        txtRemoveAds = rootView.findViewById(R.id.txtRemoveAds);
        llContainer = rootView.findViewById(R.id.llContainer);

        nativeAdView = rootView.findViewById(R.id.nativeAdView);

        ad_app_icon = rootView.findViewById(R.id.ad_app_icon);

        ad_headline = rootView.findViewById(R.id.ad_headline);

        ad_advertiser = rootView.findViewById(R.id.ad_advertiser);

        ad_stars = rootView.findViewById(R.id.ad_stars);

        ad_body = rootView.findViewById(R.id.ad_body);

        ad_media = rootView.findViewById(R.id.ad_media);

        ad_price = rootView.findViewById(R.id.ad_price);

        ad_store = rootView.findViewById(R.id.ad_store);

        ad_call_to_action = rootView.findViewById(R.id.ad_call_to_action);

        linearAddAdmob = rootView.findViewById(R.id.linearAddAdmob);

        nativeAdFacebook = rootView.findViewById(R.id.nativeAdFacebook);

        linearAddFacebook = rootView.findViewById(R.id.linearAddFacebook);

        nativeAdIcon = rootView.findViewById(R.id.native_ad_icon);

        nativeAdTitle = rootView.findViewById(R.id.native_ad_title);

        nativeAdMedia = rootView.findViewById(R.id.native_ad_media);

        nativeAdSocialContext = rootView.findViewById(R.id.native_ad_social_context);

        nativeAdBody = rootView.findViewById(R.id.native_ad_body);

        sponsoredLabel = rootView.findViewById(R.id.native_ad_sponsored_label);

        nativeAdCallToAction = rootView.findViewById(R.id.native_ad_call_to_action);

    }

    /**
     * Fills the AdMob layout from nativeAd and hides each optional asset the ad lacks. With a null
     * ad it switches to the in-house promotion instead.
     */
    private void inflateAdmobAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

        linearAddAdmob.setVisibility(View.VISIBLE);

        if (nativeAd != null) {
            // Set the ad assets.
            if (ad_headline != null) {
                if (nativeAd.getHeadline() != null) {
                    ad_headline.setText(nativeAd.getHeadline());
                }
            }


            // Missing text assets use INVISIBLE, which keeps their space in the layout so the card
            // keeps its shape. The icon below uses GONE instead, which collapses its slot.
            if (nativeAd.getBody() == null) {
                ad_body.setVisibility(View.INVISIBLE);
            } else {
                ad_body.setVisibility(View.VISIBLE);
                ad_body.setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                ad_call_to_action.setVisibility(View.INVISIBLE);
            } else {
                ad_call_to_action.setVisibility(View.VISIBLE);
                ad_call_to_action.setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                ad_app_icon.setVisibility(View.GONE);
            } else {
                ad_app_icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                ad_app_icon.setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                ad_price.setVisibility(View.INVISIBLE);
            } else {
                ad_price.setVisibility(View.VISIBLE);
                ad_price.setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                ad_store.setVisibility(View.INVISIBLE);
            } else {
                ad_store.setVisibility(View.VISIBLE);
                ad_store.setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                ad_stars.setVisibility(View.INVISIBLE);
            } else {
                // The SDK gives the rating as a Double, while RatingBar takes a float.
                ad_stars.setRating(nativeAd.getStarRating().floatValue());
                ad_stars.setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                ad_advertiser.setVisibility(View.INVISIBLE);
            } else {
                ad_advertiser.setText(nativeAd.getAdvertiser());
                ad_advertiser.setVisibility(View.VISIBLE);
            }

            // Both branches set every colour explicitly, so a change of dark mode between displays
            // needs no separate reset step.
            if (SettingsManager.isDarkMode()) {
                ad_headline.setTextColor(getResources().getColor(android.R.color.white));
                ad_body.setTextColor(getResources().getColor(android.R.color.white));
                ad_price.setTextColor(getResources().getColor(android.R.color.white));
                ad_store.setTextColor(getResources().getColor(android.R.color.white));
                ad_advertiser.setTextColor(getResources().getColor(android.R.color.white));
                linearAddAdmob.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkModeLight));
            } else {
                ad_headline.setTextColor(getResources().getColor(android.R.color.black));
                ad_body.setTextColor(getResources().getColor(android.R.color.black));
                ad_price.setTextColor(getResources().getColor(android.R.color.black));
                ad_store.setTextColor(getResources().getColor(android.R.color.black));
                ad_advertiser.setTextColor(getResources().getColor(android.R.color.black));
                linearAddAdmob.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            // Each asset view is registered with NativeAdView before setNativeAd below. The AdMob
            // SDK relies on this to tie impressions and clicks to these views.
            nativeAdView.setMediaView(ad_media);
            nativeAdView.setHeadlineView(ad_headline);
            nativeAdView.setBodyView(ad_body);
            nativeAdView.setCallToActionView(ad_call_to_action);
            nativeAdView.setIconView(ad_app_icon);
            nativeAdView.setPriceView(ad_price);
            nativeAdView.setStarRatingView(ad_stars);
            nativeAdView.setStoreView(ad_store);
            nativeAdView.setAdvertiserView(ad_advertiser);

            // Register the native ad view with the native ad object
            nativeAdView.setNativeAd(nativeAd);


            // The container and each asset view get the Mixpanel listener. The media view is not
            // included.
            nativeAdView.setOnClickListener(nativeAddListener);
            ad_headline.setOnClickListener(nativeAddListener);
            ad_body.setOnClickListener(nativeAddListener);
            ad_call_to_action.setOnClickListener(nativeAddListener);
            ad_app_icon.setOnClickListener(nativeAddListener);
            ad_price.setOnClickListener(nativeAddListener);
            ad_stars.setOnClickListener(nativeAddListener);
            ad_store.setOnClickListener(nativeAddListener);
            ad_advertiser.setOnClickListener(nativeAddListener);
        } else {
            showPremium();
        }
    }

    /**
     * Fills the Facebook Audience Network layout from ad and registers it for interaction. A null
     * ad falls back to showPremium.
     */
    private void inflateFacebookAd(com.facebook.ads.NativeAd ad) {
        linearAddFacebook.setVisibility(View.VISIBLE);
        if (ad != null) {
            // Logs the display with the ad's identifier before any view is filled.
            MixpanelManager.registerAction("Native Ad", "Identifier", ad.getId());

            // Clearing the container before adding keeps exactly one AdOptionsView, even if this
            // method binds again.
            LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(getContext(), ad, nativeAdFacebook);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Set the Text.
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // Visibility follows hasCallToAction, but the button text is set either way. An
            // invisible button still holds its layout space.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            if (SettingsManager.isDarkMode()) {
                nativeAdTitle.setTextColor(getResources().getColor(android.R.color.white));
                nativeAdBody.setTextColor(getResources().getColor(android.R.color.white));
                nativeAdSocialContext.setTextColor(getResources().getColor(android.R.color.white));
                linearAddFacebook.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkModeLight));
            } else {
                nativeAdTitle.setTextColor(getResources().getColor(android.R.color.black));
                nativeAdBody.setTextColor(getResources().getColor(android.R.color.black));
                nativeAdSocialContext.setTextColor(getResources().getColor(android.R.color.black));
                linearAddFacebook.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            // Register the Title and CTA button to listen for clicks.
            ArrayList<View> clickableViews = new ArrayList<>();
            // Only the title and the call-to-action are passed as clickable, so taps on the body
            // or the social context text do not count as ad clicks.
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Hands the whole container, the media view and the icon view to the SDK. The SDK
            // fills the media and icon itself, which is why this method never sets them.
            ad.registerViewForInteraction(linearAddFacebook, nativeAdMedia, nativeAdIcon, clickableViews);
        } else {
            showPremium();
        }
    }

    /**
     * Goes through the no-argument constructor, and no arguments Bundle is attached.
     */
    public static QuoteAdFragment newInstance() {
        return new QuoteAdFragment();
    }

    /**
     * Opens the app with package name appName: it launches the app if installed, otherwise its
     * store listing. Every call is logged first, whichever path is taken.
     */
    private void openApp(String appName) {
        MixpanelManager.registerAction("Custom App Ad Touched", "App", appName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which sends control to the store branch.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appName);
        if (intent != null) {
            // The app is installed, launch it
            startActivity(intent);
        } else {
            // Open the store page, falling back to the web if no store app is available
            try {
                // The market scheme needs a store app to handle it. When none is installed,
                // startActivity throws ActivityNotFoundException.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appName));
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // Reuses the same ACTION_VIEW intent with an https store URL, so a browser can
                // open it instead.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                startActivity(intent);
            }
        }
    }

    /**
     * Needs bindUi to have run, since both views come from it.
     */
    private void setListeners() {


        // Tapping the quote area asks the host activity to move to the next quote.
        quoteView.setOnClickListener(v -> {
            ((QuotesHomeActivity) getActivity()).swipeNextQuote();
        });

        txtRemoveAds.setOnClickListener(v -> ((QuotesHomeActivity) getActivity()).goPremium("Ad"));

    }

    /**
     * Promotion card for a single sister app. Its button opens com.velmerel.motivation through
     * openApp.
     */
    private void showNativeApp() {
        // Inflated with a null parent, so its layout params are assigned by llContainer when
        // addView attaches it.
        View nativeAppsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_native_ad_daily, null);
        Button btnGoPremium = nativeAppsLayout.findViewById(R.id.btnGoPremium);
        CardView cardView = nativeAppsLayout.findViewById(R.id.cardNativeAd);
        MixpanelManager.registerAction("Secondary App Ad Viewed", "App", "jokes");
        btnGoPremium.setOnClickListener(v -> {
            openApp("com.velmerel.motivation");
        });
        // Only dark mode changes the card colour; light mode keeps the layout's own background.
        if (SettingsManager.isDarkMode()) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

        }
        llContainer.addView(nativeAppsLayout);
    }


    /**
     * Card that lists sister apps, each row opening its package through openApp.
     */
    private void showNativeOurApps() {
        View nativeAppsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_native_ourapps, null);
        LinearLayout relativeVocabulary = nativeAppsLayout.findViewById(R.id.relativeVocabulary);
        LinearLayout relativeJokes = nativeAppsLayout.findViewById(R.id.relativeJokes);
        LinearLayout relativeIAm = nativeAppsLayout.findViewById(R.id.relativeIam);
        LinearLayout relativeMotivation = nativeAppsLayout.findViewById(R.id.relativeMotivation);
        LinearLayout relativeFacts = nativeAppsLayout.findViewById(R.id.relativeFacts);
        CardView cardView = nativeAppsLayout.findViewById(R.id.cardNativeAd);
        // The jokes row is hidden, so its listener below is set but cannot be tapped while the row
        // is gone.
        relativeJokes.setVisibility(View.GONE);

        relativeVocabulary.setOnClickListener(view -> {
            openApp("com.velmerel.vocabulary");
        });

        relativeIAm.setOnClickListener(view -> {
            openApp("com.velmerel.iam");
        });

        relativeJokes.setOnClickListener(view -> {
            openApp("com.velmerel.jokes");
        });

        relativeFacts.setOnClickListener(view -> {
            openApp("com.velmerel.facts");
        });

        relativeMotivation.setOnClickListener(view -> {
            openApp("com.velmerel.motivation");
        });


        if (SettingsManager.isDarkMode()) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

        }
        llContainer.addView(nativeAppsLayout);
    }


    /**
     * Builds a pager of sections from NativeAdsManager with a tab indicator, and starts a Timer
     * that advances the pager every two seconds.
     */
    private void showNativeSections() {
        View nativeSectionsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_native_ad_sections, null);
        ViewPagerWrap pager = nativeSectionsLayout.findViewById(R.id.pagerSections);
        TabLayout tabLayout = nativeSectionsLayout.findViewById(R.id.pagerIndicator);
        Button btnGoPremium = nativeSectionsLayout.findViewById(R.id.btnGoPremium);
        CardView cardView = nativeSectionsLayout.findViewById(R.id.cardNativeAd);
        ArrayList<NativeAdSection> nativeAdsSections = new ArrayList<>();
        // The sections are copied into a fresh list owned by this adapter.
        nativeAdsSections.addAll(NativeAdsManager.getNativeAdsSection(getContext()));
        NativeAdsSectionViewPagerAdapter nativeAdsSectionViewPagerAdapter = new NativeAdsSectionViewPagerAdapter(nativeAdsSections, getContext());
        pager.setAdapter(nativeAdsSectionViewPagerAdapter);
        // Keeps every section page alive, so the auto-slide never makes the pager recreate pages.
        pager.setOffscreenPageLimit(nativeAdsSections.size());
        // Ties the tabs to the pager, so the indicator tracks both the auto-slide and manual
        // swipes.
        tabLayout.setupWithViewPager(pager);

        btnGoPremium.setOnClickListener(v -> ((QuotesHomeActivity) getActivity()).goPremium("NativeAd"));

        // Auto-slide pages
        final Handler handler = new Handler();
        // Cycles the index through 1, 2, 3, 0, 1 and so on. When page reaches 4 it wraps to 0,
        // then setCurrentItem shows the current value and the post-increment stores the next one.
        // For example, page 3 shows item 3 and leaves 4, so the next tick resets to 0.
        final Runnable Update = () -> {
            if (page == 4) {
                page = 0;
            }
            pager.setCurrentItem(page++, true);
        };

        // The Timer fires on its own background thread after 2000 ms and then every 2000 ms. The
        // task only posts Update to handler, which belongs to the thread that created it here, so
        // the pager itself is changed on that thread.
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2000, 2000);

        if (SettingsManager.isDarkMode()) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

        }
        llContainer.addView(nativeSectionsLayout);
    }


    public QuoteAdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to container, as fragments must, then binds views and sets
     * listeners in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_quote_ad, container, false);
        // bindUi must come first because setListeners uses the fields it fills.
        bindUi();
        setListeners();
        return rootView;
    }

    /**
     * Cancelling stops the timer thread; without it, Update would keep being posted to the pager
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Hides the AdMob view and replaces llContainer's content with one in-house promotion chosen
     * at random.
     */
    private void showPremium() {
        nativeAdView.setVisibility(View.GONE);
        // Removing old children first means repeated calls show one promotion rather than a stack
        // of them.
        llContainer.removeAllViews();
        llContainer.setVisibility(View.VISIBLE);
        //Ads Native Section
        int show = new Random().nextInt(3);
        // nextInt(3) picks among "Our Apps", "Sections" and "Native App". When both
        // com.velmerel.motivation and com.velmerel.iam are installed, nextInt(2) drops case 2, which
        // promotes com.velmerel.motivation. If only one of them is installed, all three cases stay
        // possible.
        int option = 3;
        if (Utils.isPackageInstalled("com.velmerel.motivation", getActivity().getPackageManager()) && Utils.isPackageInstalled("com.velmerel.iam", getActivity().getPackageManager())) {
            option = 2;
        }
        // With option 3, cases 0, 1 and 2 each have a one-in-three chance. With option 2, it is
        // one-in-two between Our Apps and Sections.
        int customAppsAddOption = new Random().nextInt(option);
        switch (customAppsAddOption) {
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
     * Runs after onCreateView, so all views are already bound. It tries Facebook first, then
     * AdMob, then the in-house promotion.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MixpanelManager.registerAction("Show Ad", null, null);
        // The same getter is called twice: once for the null test and once for the ad that is then
        // bound.
        if (((QuotesHomeActivity) getActivity()).getNativeAdFacebookShow(true) != null) {
            inflateFacebookAd(((QuotesHomeActivity) getActivity()).getNativeAdFacebookShow(true));
            nativeAdFacebook.setVisibility(View.VISIBLE);
        } else if (((QuotesHomeActivity) getActivity()).getNativeAdAdmobShow(true) != null) {
            inflateAdmobAd(((QuotesHomeActivity) getActivity()).getNativeAdAdmobShow(true));
            nativeAdView.setVisibility(View.VISIBLE);
            // Only the AdMob path sets this rounded background on its ad view.
            nativeAdView.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
        } else {
            showPremium();
        }
    }
}
