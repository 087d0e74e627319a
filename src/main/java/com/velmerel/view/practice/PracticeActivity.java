/*
 * Runs a timed practice session that shows one quote per segment of a SegmentedProgressBar.
 * onCreate reads the collection, category and practice-type extras. loadQuotes then builds the
 * quote list from a collection, a single category or the saved custom mix, shuffles it, applies
 * the saved theme and starts the bar. The practice type sets the session length and so the segment
 * count, and the list is repeated until every segment has a quote. Each page change shows the
 * quote at the new segment index, and the activity ends when the bar finishes, the close button is
 * tapped or the user swipes down.
 */
package com.velmerel.view.practice;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.model.Quote;
import com.velmerel.model.Theme;
import com.velmerel.utils.FileChooserUtils;
import com.velmerel.utils.customviews.OnSwipeListener;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;
import java.util.Collections;

import pt.tornelas.segmentedprogressbar.SegmentedProgressBar;
import pt.tornelas.segmentedprogressbar.SegmentedProgressBarListener;

public class PracticeActivity extends BaseActivity implements View.OnTouchListener {

    private ImageView ivClose;
    private LinearLayout linearPrevious, linearNext;
    private SegmentedProgressBar segmentedBar;
    /**
     * Quote strings indexed by segment number once startShowQuotes has grown the list.
     */
    private ArrayList<String> quotesList = new ArrayList<>();
    private String categorySelected;
    /**
     * Defaults to the quick type, which keeps the 60-second length in startShowQuotes.
     */
    private int practiceType = QuotesHomeActivity.PRACTICE_QUICK;
    private Collection collection;
    private TextView txtQuote;
    private ImageView bg;
    /**
     * Parsed text colour of the applied theme, also used to tint the close icon.
     */
    private int currentTextColor;
    private GestureDetectorCompat detector;

    private void addQuotesByApp() {
        String langResource = SettingsManager.getLanguageFiles();
        // The raw resource name is "quotes" plus the language suffix; getIdentifier returns 0 when
        // no such resource exists.
        QuotesManager.addQuotesFromFile(this, PracticeActivity.this.getResources().getIdentifier("quotes" +
                langResource, "raw", getPackageName()), quotesList);
    }

    private void bindUi() {
        bg = findViewById(R.id.bg);
        ivClose = findViewById(R.id.ivClose);
        txtQuote = findViewById(R.id.txtQuote);
        segmentedBar = findViewById(R.id.segmentedBar);
        linearPrevious = findViewById(R.id.linearPrevious);
        linearNext = findViewById(R.id.linearNext);
    }

    // Repeats the list until there is a quote for every segment
    private void checkQuotesNumber(int intervalSec) {
        // Each pass doubles the list, e.g. 4 quotes for 30 segments grow to 8, 16, then 32. The
        // list holds at least one quote (startShowQuotes closes the session otherwise).
        while (quotesList.size() < intervalSec) {
            // Shuffling happens before this loop runs, so each copy repeats the same shuffled
            // sequence.
            quotesList.addAll(quotesList);
        }
    }

    private Theme getDefaultTheme() {
        ArrayList<Theme> themes = AppDataManager.getThemes(this);
        for (Theme theme : themes) {
            // The name is matched case-insensitively, and null is returned when no theme matches.
            if (theme.getName().equalsIgnoreCase(getString(R.string.default_th))) {
                return theme;
            }
        }
        return null;
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
    }

    private void randomOrderQuotes() {
        Collections.shuffle(quotesList);
    }

    private void setData(String text) {
        Theme savedTheme = ThemeManager.getTheme();
        if (savedTheme != null) {
            setTextStyle(savedTheme);
        }

        // The saved theme is re-read and applied on every quote, before the new text is resolved
        // and set.
        Quote quote = QuotesManager.getQuote(txtQuote.getLineCount(), text, false);
        txtQuote.setText(quote.getText() + quote.getAuthor());
        if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
            SpannableString wordToSpan = new SpannableString(txtQuote.getText().toString());
            // When there is an author, the span from the end of the quote text to the end of the
            // string is drawn at 80% size; for a 40-character quote with a 12-character author,
            // characters 40 to 52 shrink.
            wordToSpan.setSpan(new RelativeSizeSpan(0.8f), quote.getText().length(), txtQuote.getText().length(), 0);
            txtQuote.setText(wordToSpan);
        }
    }

    private void setListeners() {
        ivClose.setOnClickListener((View v) -> {
            MixpanelManager.registerAction("Closed Practice", null, null);
            finish();
        });
        // The left and right tap areas step the bar back or forward by one segment.
        linearPrevious.setOnClickListener((View v) -> {
            segmentedBar.previous();
        });
        linearNext.setOnClickListener((View v) -> {
            segmentedBar.next();
        });

        // The same two areas also feed the swipe detector through onTouch, so swipes are only
        // recognised over them.
        linearNext.setOnTouchListener(this);
        linearPrevious.setOnTouchListener(this);

        detector = new GestureDetectorCompat(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                // Only a downward swipe closes the session; every direction is reported as
                // handled.
                if (direction == Direction.down) {
                    MixpanelManager.registerAction("Closed Practice", null, null);
                    finish();
                }
                return true;
            }
        });
    }

    private void startShowQuotes() {
        // The first quote is shown before the bar starts, and onPage shows the rest. With no
        // quotes there is nothing to practise, so the session closes.
        if (quotesList.isEmpty()) {
            finish();
            return;
        }
        setData(quotesList.get(0));
        long time = 60000;
        // Quick keeps 60000 ms, giving 6 segments; regular gives 300000 ms and 30 segments; expert
        // gives 900000 ms and 90 segments; any other type falls back to the quick length.
        switch (practiceType) {
            case QuotesHomeActivity.PRACTICE_REGULAR:
                time = 5 * 60 * 1000;
                break;
            case QuotesHomeActivity.PRACTICE_EXPERT:
                time = 15 * 60 * 1000;
                break;
        }
        // One segment per 10 seconds
        int counter = (int) (time / 10000);
        segmentedBar.setSegmentCount(counter);
        // Runs once the segment count is known, so onPage can index quotesList with any segment
        // index below counter.
        checkQuotesNumber(counter);

        segmentedBar.setListener(new SegmentedProgressBarListener() {
            @Override
            public void onFinished() {
                MixpanelManager.registerAction("Finished Practice", null, null);
                finish();
            }

            @Override
            public void onPage(int oldPageIndex, int newPageIndex) {
                // newPageIndex is below the segment count, and checkQuotesNumber has made the list
                // at least that long.
                setData(quotesList.get(newPageIndex));
            }
        });
        segmentedBar.start();
    }

    public void loadQuotes() {
        // Starts from a new list, so a repeated call does not add to earlier quotes.
        quotesList = new ArrayList<>();

        // A collection takes priority over a category, and the custom mix is used only when both
        // are absent.
        if (categorySelected != null || collection != null) {
            if (collection != null) {
                quotesList.addAll(collection.getQuotes());
            } else {
                // The favourites and default category ids carry the language suffix, while the
                // own-quotes id is compared without it; any other id is used directly as a raw
                // resource name.
                if (categorySelected.equals(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())) {
                    quotesList.addAll(FavoritesManager.getFavorites());
                } else if (categorySelected.equals(getString(R.string.own_quotes_category))) {
                    quotesList.addAll(OwnQuotesManager.getOwnQuotes());
                } else if (categorySelected.equals(getString(R.string.default_category) + SettingsManager.getLanguageFiles())) {
                    addQuotesByApp();
                } else {
                    QuotesManager.addQuotesFromFile(this, PracticeActivity.this.getResources().getIdentifier(categorySelected,
                            "raw", getPackageName()), quotesList);
                }
            }
        } else {
            ArrayList<Category> categories = CategoryManager.getCategoriesOwnMix();

            ArrayList<String> categoriesSelected = new ArrayList<>();
            for (Category category : categories) {
                categoriesSelected.add(category.getId());
            }

            for (String category : categoriesSelected) {
                // Each mix entry adds quotes from one source, and every call receives the full
                // list of selected ids; a favourites id is matched by substring, while the
                // own-quotes id and "my_own" must match exactly.
                if (category.contains(getString(R.string.favorites_category))) {
                    QuotesManager.addQuotesFromOwnFavoritePast(FavoritesManager.getFavorites(), categoriesSelected, quotesList);
                } else if (category.equals(getString(R.string.own_quotes_category))
                        || category.equals("my_own")) {
                    QuotesManager.addQuotesFromOwnFavoritePast(OwnQuotesManager.getOwnQuotes(), categoriesSelected, quotesList);
                } else {
                    QuotesManager.addQuotesFromFileOwnMix(this, category, categoriesSelected, quotesList);
                }
            }
        }

        // The list is shuffled once here, before startShowQuotes repeats it.
        randomOrderQuotes();

        Theme theme = ThemeManager.getTheme();
        loadTheme(theme);

        startShowQuotes();
    }

    public void loadTheme(Theme theme) {
        // A missing theme or the "random" theme is replaced by the default theme, which is also
        // saved.
        if (theme == null || theme.getName().equals("random")) {
            theme = getDefaultTheme();
            ThemeManager.saveThemeData(theme);
        }

        // The background colour is parsed in every case, and the text colour falls back to white
        // when the theme has none.
        int bgColor = Color.parseColor(theme.getBackgroundColor());
        if (theme.getTextColor() != null) {
            currentTextColor = Color.parseColor(theme.getTextColor());
        } else {
            currentTextColor = Color.parseColor("#ffffff");
        }

        // A user image path takes priority over a bundled drawable name; setImageResource(0)
        // clears any earlier image, and the solid colour sits behind the bitmap.
        if (theme.getImagePath() != null) {
            bg.setImageResource(0);
            bg.setBackgroundColor(bgColor);
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap = FileChooserUtils.getBitmapOwn(theme.getImagePath());
            bg.setImageBitmap(bitmap);
        } else if (theme.getBackgroundImageName() != null) {
            // The drawable is resolved by name at run time.
            int backgroundId = getResources().getIdentifier(theme.getBackgroundImageName(), "drawable", this.getPackageName());
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bg.setImageResource(backgroundId);
        } else {
            bg.setImageResource(0);
            bg.setBackgroundColor(bgColor);
        }
        tintIcons(currentTextColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        MixpanelManager.registerAction("Start Practice", null, null);
        // The collection extra is read only when present; the category extra defaults to null and
        // the type to quick.
        if (getIntent().getExtras().containsKey("practice_collection")) {
            collection = (Collection) getIntent().getSerializableExtra("practice_collection");
        }
        categorySelected = getIntent().getStringExtra("practice_category");
        practiceType = getIntent().getIntExtra("practice_type", QuotesHomeActivity.PRACTICE_QUICK);
        bindUi();
        setListeners();
        // loadQuotes starts the bar, so the views are bound and the listeners set first;
        // loadDarkMode runs last, so in dark mode its white tint overrides the theme's icon tint.
        loadQuotes();
        loadDarkMode();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // process the touch event
        detector.onTouchEvent(event);
        // not consumed, so the click listeners still receive it
        return false;
    }

    public void setTextStyle(Theme theme) {
        if (theme.getTextColor() != null) {
            txtQuote.setTextColor(Color.parseColor(theme.getTextColor()));
        }
        // Gravity is changed only for left-aligned themes; otherwise the layout's gravity stays.
        if (theme.isLeftAligned()) {
            txtQuote.setGravity(Gravity.LEFT);
        }
        if (theme.getShadowColor() != null) {
            // The shadow radius is a sixth of the text size, so 48 px text gets an 8 px glow
            // centred on the glyphs.
            float radius = txtQuote.getTextSize() / 6;
            txtQuote.setShadowLayer(radius, 0f, 0f, Color.parseColor(theme.getShadowColor()));
        } else {
            // A zero radius removes any shadow left by an earlier theme.
            txtQuote.setShadowLayer(0, 0, 0, R.color.transparent);
        }
        txtQuote.setTypeface(theme.getTypeface(this));
    }

    public void tintIcons(int color) {
        // Only the close icon is tinted.
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(color));
    }
}
