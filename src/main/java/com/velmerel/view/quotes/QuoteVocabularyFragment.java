/*
 * Shows one vocabulary entry (word, description and example) inside QuotesHomeActivity, styled by
 * the saved theme. The raw entry string arrives through the arguments bundle and may carry a "SHOW
 * AD #" prefix, which is stripped before lookup. QuotesManager resolves the entry in setData.
 * onCreateView binds the views, wires taps that mostly call back into the host activity, then
 * applies the theme and fills the text. getThemeLoad caches one theme per fragment so the
 * background, fonts and icon tints agree even when a random theme is picked. onResume sets icon
 * visibility and records the entry as a past quote.
 */
package com.velmerel.view.quotes;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.PastQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Quote;
import com.velmerel.model.Theme;
import com.velmerel.utils.FileChooserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuoteVocabularyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuoteVocabularyFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the entry string and onCreate reads it back.
     */
    public static final String QUOTE = "quote";

    /**
     * Raw entry string from the arguments, possibly still carrying the "SHOW AD #" prefix;
     * getQuote returns it in that unstripped form.
     */
    private String quote;
    /**
     * Set in onAttach; getThemeLoad, getDefaultTheme and the favorite drawables read it, so they
     * must run only after attachment.
     */
    private Context mContext;
    /**
     * Set true only when the saved theme is named "random"; setData draws the background image or
     * color only in that case.
     */
    private boolean loadRandom = false;
    /**
     * Filled by getThemeLoad on first use and never reassigned after, so a random pick stays the
     * same for the fragment's lifetime.
     */
    private Theme themeLoad = null;

    private View rootView;
    private AppCompatTextView txtWord;
    private AppCompatTextView txtDescription;
    private AppCompatTextView txtExample;
    private ImageView bg;
    private RelativeLayout llQuoteView;

    private RelativeLayout relativeShare;
    private ImageView ivShare;
    private RelativeLayout relativeInfoQuote;
    private ImageView ivInfoQuote;
    private RelativeLayout relativeFavorite;
    private ImageView ivFavorite;
    private RelativeLayout relativeSoundVocabulary;
    private ImageView ivSoundVocabulary;

    public QuoteVocabularyFragment() { }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param quote Parameter string.
     * @return A new instance of fragment QuoteVocabularyFragment.
     */
    public static QuoteVocabularyFragment newInstance(String quote) {
        // Passing the entry through arguments rather than a constructor lets the framework restore
        // it when it recreates the fragment through the empty constructor.
        QuoteVocabularyFragment fragment = new QuoteVocabularyFragment();
        Bundle args = new Bundle();
        args.putString(QUOTE, quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getString(QUOTE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_quote_vocabulary, container, false);

        // bindUi must run before setListeners and setData, because both use the bound views.
        bindUi();
        setListeners();

        // Decided before setData, which reads loadRandom to choose whether to draw the background.
        if (ThemeManager.getTheme().getName().equals("random")) {
            loadRandom = true;
        }

        // For example "SHOW AD #happy" splits on "#" into "SHOW AD " and "happy", so only "happy"
        // is looked up; anything after a second "#" is dropped.
        if(quote.contains("SHOW AD #")){
            setData(quote.split("#")[1]);
        }else{
            setData(quote);
        }

        return rootView;
    }

    private void bindUi(){
        txtWord = rootView.findViewById(R.id.txtWord);
        txtDescription = rootView.findViewById(R.id.txtDescription);
        txtExample = rootView.findViewById(R.id.txtExample);
        relativeShare = rootView.findViewById(R.id.relativeShare);
        ivShare = rootView.findViewById(R.id.ivShare);
        relativeInfoQuote = rootView.findViewById(R.id.relativeInfoQuote);
        ivInfoQuote = rootView.findViewById(R.id.ivInfoQuote);
        relativeFavorite = rootView.findViewById(R.id.relativeFavorite);
        ivFavorite = rootView.findViewById(R.id.ivFavorite);
        llQuoteView = rootView.findViewById(R.id.llQuoteView);
        bg = rootView.findViewById(R.id.bg);
        relativeSoundVocabulary = rootView.findViewById(R.id.relativeSoundVocabulary);
        ivSoundVocabulary = rootView.findViewById(R.id.ivSoundVocabulary);

        loadUiByApp();
    }

    private void loadUiByApp(){
    }

    private void setData(@NonNull String text){
        // The same cached theme is later used by setTextStyle, changeIconTint and
        // setFavoriteStatus, so all styling agrees.
        Theme theme = getThemeLoad();

        if(loadRandom){
            // The parsed color is the backdrop behind a user image, or the only background when
            // the theme names no image.
            int color = Color.parseColor(theme.getBackgroundColor());
            // A user-picked image file takes precedence over a bundled drawable named by the
            // theme; setImageResource(0) first clears any previous image.
            if(theme.getImagePath() != null){
                bg.setImageResource(0);
                bg.setBackgroundColor(color);
                bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bg.setImageBitmap(FileChooserUtils.getBitmapOwn(theme.getImagePath()));
            }else if (theme.getBackgroundImageName() != null) {
                // Looks up the drawable by name at runtime; getIdentifier returns 0 when no such
                // resource exists.
                int resourceImage = getResources().getIdentifier(theme.getBackgroundImageName(), "drawable", getContext().getPackageName());
                bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bg.setImageResource(resourceImage);
            } else {
                bg.setImageResource(0);
                bg.setBackgroundColor(color);
            }
        }

        setTextStyle(theme);
        // Resolves the stripped text into a Quote, whose word, text and example fill the three
        // text views.
        Quote quote = QuotesManager.getQuote(0, text, false);
        txtWord.setText(quote.getWord());

        txtDescription.setText(quote.getText());

        txtExample.setText(quote.getExample());

        // Tinting and favorite state come last because they read the theme already cached above.
        changeIconTint();
        setFavoriteStatus();
    }

    private void setListeners(){
        // Each host call casts getActivity to QuotesHomeActivity, so these taps need that activity
        // as host; each icon and its surrounding layout share a handler, so either one can be
        // tapped.
        llQuoteView.setOnClickListener(view -> ((QuotesHomeActivity)getActivity()).swipeNextQuote());
        relativeShare.setOnClickListener(view -> ((QuotesHomeActivity)getActivity()).hideShowShareMenu());
        relativeInfoQuote.setOnClickListener(view -> manageLinkInfoQuote());
        ivInfoQuote.setOnClickListener(view -> manageLinkInfoQuote());
        relativeFavorite.setOnClickListener(view -> manageFavorite());
        ivFavorite.setOnClickListener(view -> manageFavorite());
        relativeSoundVocabulary.setOnClickListener(view -> ((QuotesHomeActivity)getActivity()).clickLinearSound());
        ivSoundVocabulary.setOnClickListener(view -> ((QuotesHomeActivity)getActivity()).clickLinearSound());
    }

    public void changeIconTint(){
        // When no theme is loaded, this falls back to the theme matching R.string.default_th and
        // saves it.
        Theme themeLoad = getThemeLoad();
        if(themeLoad == null){
            themeLoad = getDefaultTheme();
            ThemeManager.saveThemeData(themeLoad);
        }
        int color;
        // Icons take the theme's text color, e.g. "#000000" gives black icons; without a text
        // color they are white.
        if (themeLoad.getTextColor() != null) {
            color = Color.parseColor(themeLoad.getTextColor());
        } else {
            color = Color.parseColor("#ffffff");
        }

        // Skipped until bindUi has run, since this public method may be called before
        // onCreateView.
        if(ivFavorite != null){
            ImageViewCompat.setImageTintList(ivFavorite, ColorStateList.valueOf(color));
            ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(color));
            ImageViewCompat.setImageTintList(ivInfoQuote, ColorStateList.valueOf(color));
            ImageViewCompat.setImageTintList(ivSoundVocabulary, ColorStateList.valueOf(color));
        }
    }

    /**
     * icon is one of the ICON_ constants at the end of the class; ICON_MORE and any unknown value
     * match no case and change nothing.
     */
    public void changeIconVisibility(int icon,int visibility){
        switch (icon) {
            case ICON_FAVORITE:
                ivFavorite.setVisibility(visibility);
                break;
            case ICON_SHARE:
                ivShare.setVisibility(visibility);
                break;
            case ICON_INFO:
                ivInfoQuote.setVisibility(visibility);
                break;
            case ICON_SOUND:
                ivSoundVocabulary.setVisibility(visibility);
                break;
        }
    }

    public String getQuote() {
        return quote;
    }

    /**
     * Looks up the raw stored string, including any ad prefix, and returns only the word part.
     */
    public String getQuoteWord() {
        Quote q = QuotesManager.getQuote(0, quote, false);
        return q.getWord();
    }

    /* get theme load */
    public Theme getThemeLoad() {
        // The first call reads the saved theme; later calls return the cached one.
        if (themeLoad == null) {
            themeLoad = ThemeManager.getTheme();
            if(themeLoad.getName().equals("random")){
                List<Theme> themeList = new ArrayList<>();
                themeList.addAll(AppDataManager.getThemes(mContext));
                // Works on a new ArrayList copy, so dropping the first entry leaves the manager's
                // list as it was; the random choice is made among the remaining themes.
                themeList.remove(0);
                // nextInt(size) yields 0 to size-1; with five remaining themes, an index from 0 to
                // 4 is chosen.
                themeLoad = themeList.get(new Random().nextInt(themeList.size()));
            }
        }
        return themeLoad;
    }

    public void manageFavorite(){
        Theme theme = getThemeLoad();
        if(theme == null){
            theme = getDefaultTheme();
            ThemeManager.saveThemeData(theme);
        }
        int color;
        if (theme.getTextColor() != null) {
            color = Color.parseColor(theme.getTextColor());
        } else {
            color = Color.parseColor("#ffffff");
        }


        // Uses a local stripped copy so the favorite key matches the text shown, while the field
        // keeps its prefix.
        String quote = this.quote;
        if(quote.contains("SHOW AD #")){
            quote = quote.split("#")[1];
        }

        // Logs the touch with the current category and the saved theme name before the favorite
        // state changes.
        MixpanelManager.registerActionMixpanel("Favorite Touched", quote, CategoryManager.getCategorySelected(), ThemeManager.getTheme().getName(), null);

        // Toggles the state: an existing favorite gets the outline icon and is removed; otherwise
        // the filled icon is shown and the entry is added.
        if (FavoritesManager.isFavorite(quote)) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorites_line);
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivFavorite.setBackground(drawable);
            FavoritesManager.removeFavorite(quote);
        }
        else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_full_line);
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivFavorite.setBackground(drawable);
            FavoritesManager.addFavorite(quote);
            // The rating prompt appears once, when the favorites count reaches exactly three and
            // the prompt has not been shown; setRateShowed then blocks later prompts, such as
            // after removing and re-adding a third favorite.
            if(FavoritesManager.getFavorites().size() ==3 && !SettingsManager.isRateShowed()){
                ((QuotesHomeActivity)getActivity()).showRateDialog();
                SettingsManager.setRateShowed();
            }
        }

        // Also tints the foreground image with the text color, matching the filter already applied
        // to the background drawable.
        ImageViewCompat.setImageTintList(ivFavorite, ColorStateList.valueOf(color));
        ivFavorite.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void manageLinkInfoQuote(){
        // Opens the link in whichever app handles ACTION_VIEW for that URI; nothing happens when
        // QuotesManager returns null.
        String link = QuotesManager.getQuoteLink(quote);
        if (link != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(i);
        }
    }

    /* hides the icons the first time the app is used and shows them afterwards */
    public void showIcons(){
        // The first call clears the first-time flag, so the icons stay hidden only on that first
        // resume and appear on every later one.
        if (SettingsManager.isFirstTime()) {
            SettingsManager.setFirstTime(false);
            ivFavorite.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            ivInfoQuote.setVisibility(View.GONE);
            this.ivSoundVocabulary.setVisibility(View.GONE);
        } else {
            ivFavorite.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            ivInfoQuote.setVisibility(View.VISIBLE);
            this.ivSoundVocabulary.setVisibility(View.VISIBLE);
        }
    }

    private Theme getDefaultTheme() {
        // Names are compared ignoring case against the default_th string; null is returned when no
        // theme matches.
        for (Theme t : AppDataManager.getThemes(mContext)) {
            if (t.getName().equalsIgnoreCase(getString(R.string.default_th))) {
                return t;
            }
        }
        return null;
    }

    public void setFavoriteStatus() {
        Theme theme = getThemeLoad();
        if(theme == null){
            theme = getDefaultTheme();
            ThemeManager.saveThemeData(theme);
        }
        int color;
        if (theme.getTextColor() != null) {
            color = Color.parseColor(theme.getTextColor());
        } else {
            color = Color.parseColor("#ffffff");
        }

        // Clears any earlier background and makes the image tint transparent, so only the
        // background drawable chosen below shows as the favorite icon.
        ivFavorite.setBackgroundResource(0);
        ivFavorite.setBackground(null);
        ImageViewCompat.setImageTintList(ivFavorite, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.transparent)));
        ivFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.transparent), PorterDuff.Mode.MULTIPLY);

        // An empty entry leaves the favorite icon blank.
        if (!quote.isEmpty()) {
            if (FavoritesManager.isFavorite(quote)) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_full_line);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                ivFavorite.setBackground(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorites_line);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                ivFavorite.setBackground(drawable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the first-time check in showIcons happens as soon as the
        // fragment first becomes visible.
        showIcons();
        // Strips the ad prefix as onCreateView does, so the history stores the plain entry; it is
        // added again on each resume.
        if(quote.contains("SHOW AD #")){
            PastQuotesManager.addPastQuote(quote.split("#")[1]);
        }else{
            PastQuotesManager.addPastQuote(quote);
        }
    }

    public void setTextStyle(Theme theme){
        // text
        if (theme.getTextColor() != null) {
            txtWord.setTextColor(Color.parseColor(theme.getTextColor()));
            txtDescription.setTextColor(Color.parseColor(theme.getTextColor()));
            txtExample.setTextColor(Color.parseColor(theme.getTextColor()));
        }
        // text shadow
        if (theme.getShadowColor() != null) {
            // The shadow radius for all three views is a sixth of the word's text size, e.g. 60 px
            // text gives a 10 px blur with no offset.
            txtWord.setShadowLayer(txtWord.getTextSize() / 6, 0, 0, Color.parseColor(theme.getShadowColor()));
            txtDescription.setShadowLayer(txtWord.getTextSize() / 6, 0, 0, Color.parseColor(theme.getShadowColor()));
            txtExample.setShadowLayer(txtWord.getTextSize() / 6, 0, 0, Color.parseColor(theme.getShadowColor()));
        } else {
            // With no shadow color, the radius is 0, which removes the shadow layer.
            txtWord.setShadowLayer(0, 0, 0, R.color.transparent);
            txtDescription.setShadowLayer(0, 0, 0, R.color.transparent);
            txtExample.setShadowLayer(0, 0, 0, R.color.transparent);
        }

        // font family
        String fontFamily = theme.getFont();
        // Keeps only the lower-cased part before the first hyphen, e.g. "Lato-Regular" becomes
        // "lato", and passes that family to the Theme typeface getters.
        if (theme.getFont().contains("-")) {
            fontFamily = fontFamily.split("-")[0].toLowerCase();
        }
        // The word is bold, the description normal and the example italic, all from the same
        // family and over transparent backgrounds.
        Typeface typefaceBold = theme.getTypefaceBold(fontFamily, getContext());
        txtWord.setTypeface(typefaceBold);
        txtWord.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        Typeface typefaceNormal = theme.getTypefaceNormal(fontFamily, getContext());
        txtDescription.setTypeface(typefaceNormal);
        txtDescription.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        Typeface typefaceItalic = theme.getTypefaceItalic(fontFamily, getContext());
        txtExample.setTypeface(typefaceItalic);
        txtExample.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Values accepted as the icon argument of changeIconVisibility.
     */
    public static final int ICON_FAVORITE = 0;
    public static final int ICON_SHARE = 1;
    public static final int ICON_INFO = 2;
    public static final int ICON_MORE = 3;
    public static final int ICON_SOUND = 4;
}
