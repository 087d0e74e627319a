/*
 * Shows one quote full-screen, styled by the current theme, with favorite, share and info icons
 * over it. The quote text comes in through the argument bundle. onCreateView binds the views,
 * wires the click handlers and calls setData, which resolves the theme once through getThemeLoad,
 * paints the background for a "random" theme and then builds the styled text. The cached themeLoad
 * is shared by setData, setTextStyle, changeIconTint, setFavoriteStatus and manageFavorite, so
 * they all use the same picked theme. Clicks are passed to the hosting QuotesHomeActivity, and
 * onResume records the quote through PastQuotesManager.
 */
package com.velmerel.view.quotes;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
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

public class QuoteFragment extends Fragment {

  /**
   * Argument key under which newInstance stores the quote text and onCreate reads it back.
   */
  public static final String QUOTE = "quote";
  /**
   * Icon codes taken by changeIconVisibility; ICON_MORE has no case there, so passing it changes
   * nothing.
   */
  public static final int ICON_FAVORITE = 0;
  public static final int ICON_SHARE = 1;
  public static final int ICON_INFO = 2;
  public static final int ICON_MORE = 3;

  // UI elements
  private AppCompatTextView txtQuote;
  private RelativeLayout relativeShare;
  private ImageView ivShare;
  private RelativeLayout relativeInfoQuote;
  private ImageView ivInfoQuote;
  private RelativeLayout relativeFavorite;
  private ImageView ivFavorite;
  private RelativeLayout llQuoteView;
  private ImageView bg;

  // Variables
  private View rootView;
  private Context mContext;
  private String quote;
  /**
   * Set in onCreateView when the saved theme is named "random"; only then does setData paint the
   * background view.
   */
  private boolean loadRandom = false;
  /**
   * Filled on the first getThemeLoad call and kept for the fragment's lifetime, so a randomly
   * picked theme stays the same across later calls.
   */
  private Theme themeLoad = null;

  /**
   * Keeps the quote in the arguments bundle, so it survives fragment recreation; onCreate copies
   * it into quote.
   */
  public static QuoteFragment newInstance(String quote) {
    QuoteFragment fragment = new QuoteFragment();
    Bundle args = new Bundle();
    args.putString(QUOTE, quote);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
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
    rootView = inflater.inflate(R.layout.fragment_quote, container, false);
    bindUi();
    setListeners();
    // This flag must be set before setData runs, because setData reads it to decide whether to
    // paint the background.
    if (ThemeManager.getTheme().getName().equals("random")) {
      loadRandom = true;
    }
    // Quotes tagged with the ad marker carry the shown text after the first '#'. For example,
    // "SHOW AD #Be kind" splits into ["SHOW AD ", "Be kind"], so "Be kind" is displayed.
    if (quote.contains("SHOW AD #")) {
      String[] split = quote.split("#");
      setData(split[1]);
    } else {
      setData(quote);
    }
    return rootView;
  }

  private void bindUi() {
    txtQuote = rootView.findViewById(R.id.txtQuote);
    relativeShare = rootView.findViewById(R.id.relativeShare);
    ivShare = rootView.findViewById(R.id.ivShare);
    relativeInfoQuote = rootView.findViewById(R.id.relativeInfoQuote);
    ivInfoQuote = rootView.findViewById(R.id.ivInfoQuote);
    relativeFavorite = rootView.findViewById(R.id.relativeFavorite);
    ivFavorite = rootView.findViewById(R.id.ivFavorite);
    llQuoteView = rootView.findViewById(R.id.llQuoteView);
    bg = rootView.findViewById(R.id.bg);
    loadUiByApp();
  }

  private void loadUiByApp() {
  }

  /**
   * Background first, then the text with its spans, then accent handling, then the icon colors.
   * Each later step reads what the earlier one left in txtQuote.
   */
  private void setData(String quote) {
    Theme theme = getThemeLoad();

    // For a random theme, a user image path takes priority over a named drawable, which takes
    // priority over a plain color. Resource 0 clears any earlier image before the color or bitmap
    // is set.
    if (loadRandom) {
      int backgroundColor = Color.parseColor(theme.getBackgroundColor());
      if (theme.getImagePath() != null) {
        bg.setImageResource(0);
        bg.setBackgroundColor(backgroundColor);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bg.setImageBitmap(FileChooserUtils.getBitmapOwn(theme.getImagePath()));
      } else if (theme.getBackgroundImageName() != null) {
        // Looks the drawable up by name at runtime; getIdentifier returns 0 when no drawable has
        // that name.
        int resourceIdentifier = getResources().getIdentifier(theme.getBackgroundImageName(), "drawable", getContext().getPackageName());
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bg.setImageResource(resourceIdentifier);
      } else {
        bg.setImageResource(0);
        bg.setBackgroundColor(backgroundColor);
      }
    }

    Quote mQuote = QuotesManager.getQuote(txtQuote.getLineCount(), quote, false);
    // The text and author are joined directly, with no separator added here.
    String t = mQuote.getText() + mQuote.getAuthor();
    // setTextStyle always runs, because it applies color, alignment, caps, size, shadow and font
    // to the view. Its returned spannable is displayed only for themes that have a color list.
    SpannableString text = this.setTextStyle(theme, t);
    if (theme.getTextColors() != null) {
      txtQuote.setText(text);
    } else {
      txtQuote.setText(t);
    }
    // The author part starts right after the quote text and is drawn at 60% size. For example, a
    // 20-char text with an 8-char author shrinks characters 20 to 27.
    if (mQuote.getAuthor() != null && !mQuote.getAuthor().isEmpty()) {
      SpannableString textAuthor = new SpannableString(txtQuote.getText());
      textAuthor.setSpan(new RelativeSizeSpan(0.6f), mQuote.getText().length(), txtQuote.getText().length() , 0);
      txtQuote.setText(textAuthor);
    }

    // Validate if the theme font supports the whole quote without having to remove accents
    if (!QuotesManager.supportsSpecialCharacters(theme.getFont(), getContext())) {
      // toString turns the text into a plain string, so the color and size spans set above are
      // lost here.
      String strippedText = QuotesManager.stripAccents(txtQuote.getText().toString());
      txtQuote.setText(strippedText);
    }

    this.changeIconTint();
    this.setFavoriteStatus();
  }

  /**
   * Applies the theme's view-level styling directly to txtQuote. It also returns a copy of t with
   * one color span per character when the theme has a color list.
   */
  public SpannableString setTextStyle(Theme theme, String t) {
    SpannableString text = new SpannableString(t);

    if (theme.getTextColor() != null) {
      txtQuote.setTextColor(Color.parseColor(theme.getTextColor()));
    }

    if (theme.getTextColors() != null) {
      int i = 0;
      // Colors cycle per character. With colors A, B and C, "hello" is colored A, B, C, A, B.
      for (int index = 0; index < text.length(); index++) {
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(theme.getTextColors().get(i)));
        text.setSpan(fcs, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        i++;
        if (i >= theme.getTextColors().size()) {
          i = 0;
        }
      }
    }

    //Set text align left
    if (theme.isLeftAligned()) {
      txtQuote.setGravity(Gravity.LEFT);
    }

    // Set text all caps
    if (theme.isCapitalized()) {
      txtQuote.setAllCaps(true);
    } else {
      txtQuote.setAllCaps(false);
    }

    // Set text size
    switch (themeLoad.getThemeFontSize()) {
      case "S":
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtQuote, 12,
            (int) getResources().getDimension(R.dimen.theme_font_s), 1, TypedValue.COMPLEX_UNIT_PX);
        break;
      case "L":
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtQuote, 12,
            (int) getResources().getDimension(R.dimen.theme_font_l), 1, TypedValue.COMPLEX_UNIT_PX);
        break;
      case "XL":
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtQuote, 12,
            (int) getResources().getDimension(R.dimen.theme_font_xl), 1, TypedValue.COMPLEX_UNIT_PX);
        break;
    }


    //Set text shadows
    if (theme.getShadowColor() != null) {
      // The blur radius is a sixth of the current text size, for example 10 px for 60 px text,
      // with no offset.
      float shadowSize = txtQuote.getTextSize() / 6;
      txtQuote.setShadowLayer(shadowSize, 0, 0, Color.parseColor(theme.getShadowColor()));
    } else {
      txtQuote.setShadowLayer(0, 0, 0, R.color.transparent);
    }

    //Set typeface
    Typeface typeface = theme.getTypeface(getContext());
    txtQuote.setTypeface(typeface);

    txtQuote.setBackgroundColor(getResources().getColor(android.R.color.transparent));


    return text;
  }

  @Override
  public void onResume() {
    super.onResume();

    showIcons();
    // The same ad-marker stripping applies here; the quote is recorded again on every resume.
    if (quote.contains("SHOW AD #")) {
      String[] split = quote.split("#");
      PastQuotesManager.addPastQuote(split[1]);
    } else {
      PastQuotesManager.addPastQuote(quote);
    }
  }

  private void setListeners() {
    // Each handler casts the host to QuotesHomeActivity, so the fragment must live in that
    // activity.
    llQuoteView.setOnClickListener(view -> {
      MixpanelManager.registerActionMixpanel("Touched Quote", quote, CategoryManager.getCategorySelected(), ThemeManager.getTheme().getName(), null);
      ((QuotesHomeActivity) getActivity()).swipeNextQuote();
      ((QuotesHomeActivity) getActivity()).hideBrowseDialog();
    });

    relativeShare.setOnClickListener(view -> {
      ((QuotesHomeActivity) getActivity()).hideShowShareMenu();
      ((QuotesHomeActivity) getActivity()).hideBrowseDialog();
    });

    relativeInfoQuote.setOnClickListener(view -> {
      manageLinkInfoQuote();
      ((QuotesHomeActivity) getActivity()).hideBrowseDialog();
    });

    // The container and the icon both trigger the same action, so a tap on either one works.
    ivInfoQuote.setOnClickListener(view -> {
      manageLinkInfoQuote();
      ((QuotesHomeActivity) getActivity()).hideBrowseDialog();
    });

    relativeFavorite.setOnClickListener(view -> {
      manageFavorite();
      ((QuotesHomeActivity) getActivity()).hideBrowseDialog();
    });

    ivFavorite.setOnClickListener(view -> {
      manageFavorite();
      ((QuotesHomeActivity) getActivity()).hideBrowseDialog();
    });
  }

  /**
   * Picks the icon color as the single text color, else the first color in the list, else white.
   * Clears the image tint and filter, then sets an outline or filled heart as the background. An
   * empty quote gets no heart drawable.
   */
  public void setFavoriteStatus() {
    Theme theme = getThemeLoad();

    if (theme == null) {
      theme = getDefaultTheme();
      ThemeManager.saveThemeData(theme);
    } else {
      if (theme.getName().equals("Default") && SettingsManager.isDarkMode()) {
        theme.setDarkModeColors(mContext);
      }
    }

    int color = Color.parseColor("#ffffff");
    if (theme.getTextColor() != null) {
      color = Color.parseColor(theme.getTextColor());
    } else if (theme.getTextColors() != null) {
      color = Color.parseColor(theme.getTextColors().get(0));
    }

    ivFavorite.setBackgroundResource(0);
    ivFavorite.setBackground(null);

    // A transparent image tint and filter hide the foreground image, so only the background
    // drawable shows the heart.
    ImageViewCompat.setImageTintList(ivFavorite, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.transparent)));
    ivFavorite.setColorFilter(ContextCompat.getColor(mContext, R.color.transparent), android.graphics.PorterDuff.Mode.MULTIPLY);

    final Drawable drawable;

    if (!quote.isEmpty()) {
      if (FavoritesManager.isFavorite(quote)) {
        drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_full_line);
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ivFavorite.setBackground(drawable);
      } else {
        drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorites_line);
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ivFavorite.setBackground(drawable);
      }
    }
  }

  /**
   * Opens QuoteInfoActivity only when QuotesManager returns a link for this quote; otherwise it
   * does nothing.
   */
  public void manageLinkInfoQuote() {
    String quoteLink = QuotesManager.getQuoteLink(quote);
    if (quoteLink != null) {
      Intent quoteInfoIntent = new Intent(getContext(), QuoteInfoActivity.class);
      quoteInfoIntent.putExtra(QuoteInfoActivity.QUOTE_LINK, quoteLink);
      startActivity(quoteInfoIntent);
    }
  }


  public void manageFavorite() {
    Theme theme = getThemeLoad();
    if (theme == null) {
      theme = getDefaultTheme();
      ThemeManager.saveThemeData(theme);
    } else {
      if (theme.getName().equals("Default") && SettingsManager.isDarkMode()) {
        theme.setDarkModeColors(mContext);
      }
    }

    int color = Color.parseColor("#ffffff");
    if (theme.getTextColor() != null) {
      color = Color.parseColor(theme.getTextColor());
    } else if (theme.getTextColors() != null) {
      color = Color.parseColor(theme.getTextColors().get(0));
    }

    // The ad marker is stripped, so the favorites store the displayed text.
    String q = quote;
    if (quote.contains("SHOW AD #")) {
      q = quote.split("#")[1];
    }

    MixpanelManager.registerActionMixpanel("Favorite Touched", q, CategoryManager.getCategorySelected(), ThemeManager.getTheme().getName(), null);

    Drawable drawable;
    // Toggles the favorite: an existing favorite gets the outline icon and is removed; otherwise
    // the host is notified, the filled icon is shown and the quote is added.
    if (FavoritesManager.isFavorite(q)) {
      drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorites_line);
      drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      ivFavorite.setBackground(drawable);
      FavoritesManager.removeFavorite(q);
    } else {
      ((QuotesHomeActivity) getActivity()).likeQuote();
      drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_full_line);
      drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      ivFavorite.setBackground(drawable);
      FavoritesManager.addFavorite(q);

      // The rate dialog appears only when the favorites count is exactly 3 and it has not been
      // shown before. setRateShowed stops it from appearing again.
      if (FavoritesManager.getFavorites().size() == 3 && !SettingsManager.isRateShowed()) {
        ((QuotesHomeActivity) getActivity()).showRateDialog();
        SettingsManager.setRateShowed();
      }
    }

    // Unlike setFavoriteStatus, this tints the image itself with the theme color.
    ImageViewCompat.setImageTintList(ivFavorite, ColorStateList.valueOf(color));
    ivFavorite.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Only the icon image changes; the surrounding clickable containers keep their visibility.
   */
  public void changeIconVisibility(int icon, int visibility) {
    switch (icon) {
      case ICON_FAVORITE:
        ivFavorite.setVisibility(visibility);
        break;
      case ICON_INFO:
        ivInfoQuote.setVisibility(visibility);
        break;
      case ICON_SHARE:
        ivShare.setVisibility(visibility);
        break;

    }
  }

  /**
   * Uses the same color rule as setFavoriteStatus. The null check skips tinting when the views are
   * not bound yet.
   */
  public void changeIconTint() {
    Theme theme = getThemeLoad();
    if (theme == null) {
      theme = getDefaultTheme();
      ThemeManager.saveThemeData(theme);
    } else {
      if (theme.getName().equals("Default") && SettingsManager.isDarkMode()) {
        theme.setDarkModeColors(mContext);
      }
    }

    int color = Color.parseColor("#ffffff");
    if (theme.getTextColor() != null) {
      color = Color.parseColor(theme.getTextColor());
    } else if (theme.getTextColors() != null) {
      color = Color.parseColor(theme.getTextColors().get(0));
    }

    if (ivFavorite != null) {
      ImageViewCompat.setImageTintList(ivFavorite, ColorStateList.valueOf(color));
      ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(color));
      ImageViewCompat.setImageTintList(ivInfoQuote, ColorStateList.valueOf(color));
    }
  }

  public void showIcons() {
    // On the very first run the icons stay hidden for that resume, and the flag is cleared, so
    // later resumes show them.
    if (SettingsManager.isFirstTime()) {
      SettingsManager.setFirstTime(false);
      ivFavorite.setVisibility(View.GONE);
      ivShare.setVisibility(View.GONE);
      ivInfoQuote.setVisibility(View.GONE);
    } else {
      ivFavorite.setVisibility(View.VISIBLE);
      ivShare.setVisibility(View.VISIBLE);
      ivInfoQuote.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Loads the saved theme once. For "random" it picks one of the app themes at random, and for the
   * Default theme in dark mode it applies dark colors to the cached object.
   */
  public Theme getThemeLoad() {
    if (themeLoad == null) {
      themeLoad = ThemeManager.getTheme();
      if (themeLoad.getName().equals("random")) {
        // Pick any theme except the first one
        List<Theme> themes = new ArrayList<>();
        themes.addAll(AppDataManager.getThemes(mContext));
        // Index 0 is dropped, so random never picks the first theme. nextInt needs at least two
        // themes in total, since nextInt(0) throws.
        themes.remove(0);
        themeLoad = themes.get(new Random().nextInt(themes.size()));
      }
      if (themeLoad.getName().equals("Default") && SettingsManager.isDarkMode()) {
        themeLoad.setDarkModeColors(mContext);
      }
    }
    return themeLoad;
  }

  /**
   * Matches the localized default theme name ignoring case; returns null when no theme matches.
   */
  private Theme getDefaultTheme() {
    for (Theme theme : AppDataManager.getThemes(mContext)) {
      if (theme.getName().equalsIgnoreCase(getString(R.string.default_th))) {
        return theme;
      }
    }
    return null;
  }

  /**
   * Returns the raw argument, including any ad marker.
   */
  public String getQuote() {
    return quote;
  }
}
