package com.velmerel.view.language;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;

import java.util.Locale;

/**
 * The language of the quotes and data. Only languages whose data ships are offered. Picking
 * another one stores it, reloads the data of that language, selects its default category and
 * closes with RESULT_OK, on which Settings and More close too and home reloads. Closing without a
 * change gives RESULT_CANCELED.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * The languages the app knows: the default one, whose files carry no suffix, and Spanish.
     */
    private static final String[] LANGUAGES = {"en", "es"};

    //region Widgets
    private ImageView ivClose;
    private RadioGroup radioLanguages;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        MixpanelManager.registerAction("Languages View", null, null);

        bindUI();
        loadData();
        setListeners();
        loadDarkMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    //region UI
    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        radioLanguages = findViewById(R.id.radioLanguages);
    }

    /**
     * One button per shipped language, named in that language and tagged with its code. Runs
     * before setListeners, so checking the current one is not taken for a change.
     */
    private void loadData() {
        String current = SettingsManager.getLanguage();
        for (String language : LANGUAGES) {
            if (!isShipped(language)) {
                continue;
            }
            Locale locale = new Locale(language);
            String name = locale.getDisplayLanguage(locale);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(View.generateViewId());
            radioButton.setTag(language);
            radioButton.setText(name.substring(0, 1).toUpperCase(locale) + name.substring(1));
            radioLanguages.addView(radioButton);
            if (language.equals(current)) {
                radioLanguages.check(radioButton.getId());
            }
        }
    }

    /**
     * The same test SettingsManager makes: the default language always ships, any other when its
     * quotes file ("quotes_<code>") does.
     */
    private boolean isShipped(String language) {
        return "en".equals(language)
                || getResources().getIdentifier("quotes_" + language, "raw", getPackageName()) != 0;
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        radioLanguages.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            if (checked == null) {
                return;
            }
            String language = (String) checked.getTag();
            if (!language.equals(SettingsManager.getLanguage())) {
                MixpanelManager.registerAction("Settings - Language", "Language", language);
                SettingsManager.setLanguage(language);
                // The cached data and the selected category belong to the old language.
                AppDataManager.updateInformation(this);
                CategoryManager.setCategorySelected(getString(R.string.default_category) + SettingsManager.getLanguageFiles());
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
            }
        });
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
        }
    }
    //endregion
}
