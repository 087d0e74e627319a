/*
 * Lets the user pick a font. Font groups from FontsThemeManager are shown in an expandable list,
 * and a search field filters them by group title. The tapped font's typeface name is returned as
 * the "fontSelected" extra with RESULT_OK, and the screen then finishes. The full map lives in
 * fonts and the filtered one in fontsSearch. Every text change builds a fresh FontsThemeAdapter
 * from one of them and sets it on the list.
 */
package com.velmerel.view.themes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.FontsThemeManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Font;
import com.velmerel.view.themes.adapters.FontsThemeAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ThemeFontsActivity extends BaseActivity implements FontsThemeAdapter.Callback {

    private ExpandableListView expandableListFonts;

    private FontsThemeAdapter fontsThemeAdapter;
    private ArrayList<Font> fontsTitle;
    /**
     * Full map from FontsThemeManager, each key a group head and each value its fonts; fontsTitle
     * copies the key order so adapter group positions index the same keys.
     */
    private TreeMap<Font,ArrayList<Font>> fonts;

    private ImageView imgSearch, ivClose, imgClearSearch;
    private EditText editSearch;
    private LinearLayout linearEmpty;
    private RelativeLayout relativeSearch;

    /**
     * Result of the last search; null until the first non-empty query, and left as is when the
     * field is cleared.
     */
    private TreeMap<Font,ArrayList<Font>> fontsSearch;
    private ArrayList<Font> fontsTitleSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_theme_fonts);
        MixpanelManager.registerAction("Themes View", null, null);

        // bindUi must run first, since the listeners, the adapter and the dark-mode tints all use
        // the views it looks up.
        bindUi();
        setListeners();
        loadFonts();
        loadDarkMode();
    }

    private void bindUi() {
        expandableListFonts = findViewById(R.id.expandableListFonts);
        ivClose = findViewById(R.id.ivClose);
        editSearch = findViewById(R.id.editSearch);
        imgClearSearch = findViewById(R.id.imgClearSearch);
        linearEmpty = findViewById(R.id.linearEmpty);
        imgSearch = findViewById(R.id.imgSearch);
        relativeSearch = findViewById(R.id.relativeSearch);
    }

    /**
     * Matches only group titles, by case-insensitive substring, and keeps each matching group with
     * all its fonts. For keys "Open Sans" and "Lato", the query "SANS" keeps only "Open Sans"; a
     * font listed under "Lato" is never matched by its own name.
     */
    private void doSearch(String search) {
        //show imgClearSearch
        imgClearSearch.setVisibility(View.VISIBLE);
        //create search map
        fontsSearch = new TreeMap<Font, ArrayList<Font>>();
        //create search title
        fontsTitleSearch = new ArrayList<Font>();
        // Hits go into fontsSearch, a TreeMap built without a comparator, so they follow Font's
        // natural ordering; the title list is then rebuilt from its keys to match.
        for (Map.Entry<Font, ArrayList<Font>> entry : fonts.entrySet()) {
            Font title = entry.getKey();
            ArrayList<Font> fontNames = entry.getValue();
            if(title.getName().toLowerCase().contains(search.toLowerCase())) {
                fontsSearch.put(title, fontNames);
            }
        }
        //create title arraylist, we need this to extract font titles
        fontsTitleSearch = new ArrayList<Font>(fontsSearch.keySet());
        //update values to adapter
        fontsThemeAdapter = new FontsThemeAdapter(this, fontsTitleSearch, fontsSearch, this);
        expandableListFonts.setAdapter(fontsThemeAdapter);
    }

    private void loadDarkMode() {
        // In light mode only the close icon is re-tinted; the search icons, bar and text keep
        // their layout styling.
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgSearch, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey)));
            ImageViewCompat.setImageTintList(imgClearSearch, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey)));
            relativeSearch.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));

            editSearch.setTextColor(getResources().getColor(android.R.color.white));
            editSearch.setHintTextColor(getResources().getColor(android.R.color.white));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }

    private void loadFonts() {
        // Reloads the whole map on each call: at start, whenever the field becomes empty, and when
        // the clear icon is tapped.
        fonts = FontsThemeManager.getFonts();
        fontsTitle = new ArrayList<>(fonts.keySet());
        fontsThemeAdapter = new FontsThemeAdapter(this, fontsTitle, fonts, this);
        expandableListFonts.setAdapter(fontsThemeAdapter);
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> finish());

        imgClearSearch.setOnClickListener(view -> {
            // Setting empty text fires onTextChanged with length 0, which reloads all fonts and
            // shows the list before the rest of this handler runs.
            editSearch.setText("");
            imgClearSearch.setVisibility(View.GONE);
            expandableListFonts.setVisibility(View.VISIBLE);
            linearEmpty.setVisibility(View.GONE);

            closeKeyboard();
            loadFonts();
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //search fonts
                if(charSequence.length() == 0) {
                    //load all fonts
                    loadFonts();
                } else {
                    //search for fonts
                    doSearch(charSequence.toString());
                }

                // The empty view appears only when there is a query and its search found no group;
                // typing "zzz" with no matching title hides the list and shows linearEmpty.
                if(charSequence.length() != 0 && fontsSearch != null && fontsSearch.isEmpty()) {
                    //show no search results
                    expandableListFonts.setVisibility(View.GONE);
                    linearEmpty.setVisibility(View.VISIBLE);
                } else {
                    //hide
                    expandableListFonts.setVisibility(View.VISIBLE);
                    linearEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Refreshes the adapter so group rows rebind and their indicator rotation updates;
        // returning false leaves expanding and collapsing to the list.
        expandableListFonts.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
            fontsThemeAdapter.notifyDataSetChanged();
            return false;
        });
    }

    public void closeKeyboard() {
        try {
            // Hides the soft keyboard opened for the search field; any exception is swallowed so
            // clearing the search still completes.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        } catch (Exception ignored) {}
    }

    @Override
    public void onFontChildClick(Font font) {
        // Child and parent taps both hand back the typeface name under "fontSelected", so the
        // caller gets the same result either way.
        Intent data = new Intent();
        data.putExtra("fontSelected", font.getTypefaceName());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onFontParentClick(Font font) {
        Intent data = new Intent();
        data.putExtra("fontSelected", font.getTypefaceName());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
