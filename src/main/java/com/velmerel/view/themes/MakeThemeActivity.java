/*
 * Lets the user edit a quote theme and preview it on a sample quote: background colour or picked
 * image, text colour, shadow, alignment, capitalisation, size and font. One Theme object,
 * themeLoad, is the shared state. Each control changes it and then calls loadTheme, which redraws
 * the background and passes text styling to setTextStyle. Colours come from a dialog, images from
 * a system picker that needs the storage permission, and fonts from another activity, with results
 * arriving in onActivityResult. Save passes themeLoad to ThemeManager and finishes with RESULT_OK.
 */
package com.velmerel.view.themes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.snackbar.Snackbar;
import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Quote;
import com.velmerel.model.Theme;
import com.velmerel.utils.FileChooserUtils;
import com.velmerel.view.premium.PremiumActivity;

public class MakeThemeActivity extends BaseActivity {
    /**
     * Optional intent extra holding the quote text to preview; when absent, loadTheme falls back
     * to the example quote string resource.
     */
    public static final String EXTRA_QUOTE = "extra_quote";
    /**
     * Key of the font name that the font activity returns in its result extras; onActivityResult
     * reads it for RESULT_FONT.
     */
    public static final String EXTRA_FONT = "fontSelected";
    /**
     * The three COLOR_PICKER_* values only select which theme field openColorPicker edits; they
     * never reach Android as request codes, so their clash with PREMIUM_PURCHASED's value 2 has no
     * effect.
     */
    private static final int COLOR_PICKER_BACKGROUND = 0;
    private static final int COLOR_PICKER_TEXT = 1;
    private static final int COLOR_PICKER_SHADOW = 2;
    public static final int PREMIUM_PURCHASED = 2;
    /**
     * Used twice: as the permission request code in requestExternalStoragePermission and as the
     * activity request code for the image chooser.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Despite the RESULT_ prefix, this is the request code for starting the font activity, not a
     * result code.
     */
    public static final int RESULT_FONT = 3;

    private AppCompatTextView txtQuote;
    private ImageView ivClose, ivImage, ivAlign, bg;
    private TextView txtSave, txtFont, txtCapitalize, txtSize;
    private LinearLayout linearImage, linearCapitals, linearText, linearBackground, linearShadow, linearSize, linearAlign, linearFont;
    private LinearLayout linearBackgroundCard, linearTextCard, linearShadowCard;
    private CardView cardBackground, cardText, cardShadow;
    /**
     * Recreated by every openColorPicker call; kept in a field so the colour and cancel listeners
     * can dismiss it.
     */
    private AppCompatDialog colorPickerDialog;
    /**
     * Set by loadDarkMode, so loadDarkMode must run before the first picker opens or the light
     * style is used.
     */
    private int dialogStyle = R.style.DialogStyleLight;
    private View divider;

    /**
     * Null until loadTheme first runs; after that every edit changes this same object, and Save
     * hands it to ThemeManager.
     */
    private Theme themeLoad = null;
    private String quote = null;

    /**
     * Every other method dereferences these fields, so this must run first in onCreate.
     */
    private void bindUi() {
        txtQuote = findViewById(R.id.txtQuote);

        bg = findViewById(R.id.bg);

        ivClose = findViewById(R.id.ivClose);
        txtSave = findViewById(R.id.txtSave);
        txtFont = findViewById(R.id.txtFont);
        txtCapitalize = findViewById(R.id.txtCapitalize);
        txtSize = findViewById(R.id.txtSize);

        cardBackground = findViewById(R.id.cardBackground);
        cardText = findViewById(R.id.cardText);
        cardShadow = findViewById(R.id.cardShadow);

        ivAlign = findViewById(R.id.ivAlign);

        linearCapitals = findViewById(R.id.linearCapitals);
        linearSize = findViewById(R.id.linearSize);
        linearAlign = findViewById(R.id.linearAlign);
        linearFont = findViewById(R.id.linearFont);
        linearShadow = findViewById(R.id.linearShadow);
        linearText = findViewById(R.id.linearText);
        linearBackground = findViewById(R.id.linearBackground);
        linearImage = findViewById(R.id.linearImage);
        linearShadowCard = findViewById(R.id.linearShadowCard);

        ivImage = findViewById(R.id.ivImage);

        divider = findViewById(R.id.divider);

        linearShadowCard = findViewById(R.id.linearShadowCard);
        linearBackgroundCard = findViewById(R.id.linearBackgroundCard);
        linearTextCard = findViewById(R.id.linearTextCard);
    }

    /**
     * Tints icons, the divider and swatch frames to contrast with the current mode. loadTheme runs
     * after this and may replace linearShadowCard's drawable with an empty frame when the theme
     * has no shadow.
     */
    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyle = R.style.DialogStyleDark;

            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivImage, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(ivAlign, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));

            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

            linearBackgroundCard.setBackgroundResource(R.drawable.bg_rounded_color_light);
            linearTextCard.setBackgroundResource(R.drawable.bg_rounded_color_light);
            linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color_light);
        } else {
            dialogStyle = R.style.DialogStyleLight;

            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
            ImageViewCompat.setImageTintList(ivImage, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
            ImageViewCompat.setImageTintList(ivAlign, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));

            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorDark));

            linearBackgroundCard.setBackgroundResource(R.drawable.bg_rounded_color);
            linearTextCard.setBackgroundResource(R.drawable.bg_rounded_color);
            linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color);
        }
    }

    private Theme getThemeLoad() {
        themeLoad = ThemeManager.getTheme();
        // A theme named "random" is not edited as is; the first theme from AppDataManager replaces
        // it.
        if (themeLoad.getName().equals("random")) {
            themeLoad = AppDataManager.getThemes(this).get(0);
        }
        // The "Default" theme is given its dark-mode colours before editing when dark mode is on.
        if (themeLoad.getName().equals("Default") && SettingsManager.isDarkMode()) {
            themeLoad.setDarkModeColors(this);
        }
        return themeLoad;
    }

    private void goPremiumActivity() {
        // The premium result comes back through onActivityResult, which re-renders on RESULT_OK.
        startActivityForResult(new Intent(this, PremiumActivity.class), PREMIUM_PURCHASED);
    }

    private void loadTheme() {
        // Loaded lazily and only once, so later calls render the edited object instead of
        // reloading the stored theme.
        if (themeLoad == null)
            themeLoad = getThemeLoad();

        int backgroundColor = Color.parseColor(themeLoad.getBackgroundColor());

        // A user-picked image path wins over a bundled drawable name, which wins over a plain
        // colour; the background-colour picker clears both image fields to fall through to the
        // colour branch.
        if (themeLoad.getImagePath() != null) {
            // The bundled drawable is cleared first; the theme colour stays visible wherever the
            // bitmap does not cover the view.
            bg.setImageResource(0);
            bg.setBackgroundColor(backgroundColor);
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bg.setImageBitmap(FileChooserUtils.getBitmapOwn(themeLoad.getImagePath()));
        } else if (themeLoad.getBackgroundImageName() != null) {
            // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) then
            // shows no image.
            int backgroundImage = getResources().getIdentifier(
                    themeLoad.getBackgroundImageName(),
                    "drawable",
                    getPackageName()
            );

            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bg.setImageResource(backgroundImage);
            // While a bundled image is active, the background swatch shows white, since the image
            // has no single colour.
            cardBackground.setCardBackgroundColor(Color.WHITE);
        } else {
            bg.setImageResource(0);
            bg.setBackgroundColor(backgroundColor);
            cardBackground.setCardBackgroundColor(backgroundColor);
        }

        // Before the first layout pass TextView.getLineCount returns 0; that count is what
        // QuotesManager receives here.
        int maxLines = txtQuote.getLineCount();
        Quote q;
        if (quote != null)
            q = QuotesManager.getQuote(maxLines, quote, false);
        else
            q = QuotesManager.getQuote(maxLines, getString(R.string.make_theme_example_quote), false);

        // The author is appended directly, so the author part starts at index
        // q.getText().length(); the size span below relies on this.
        String mquote = q.getText() + q.getAuthor();

        // setTextStyle is always called because it also applies colour, gravity, caps, size,
        // shadow and font to the views. Its returned spans are used only for themes with a list of
        // text colours.
        SpannableString spanned = setTextStyle(mquote);
        if (themeLoad.getTextColors() != null) {
            txtQuote.setText(spanned);
        } else {
            txtQuote.setText(mquote);
        }

        // Example: a 40-character text plus a 15-character author gives 55 characters, so indices
        // 40 to 54 are drawn at 60% size. Copying txtQuote's text keeps any per-character colour
        // spans.
        if (q.getAuthor() != null && !q.getAuthor().isEmpty()) {
            SpannableString ss = new SpannableString(txtQuote.getText());
            ss.setSpan(new RelativeSizeSpan(0.6f), q.getText().length(), txtQuote.getText().length(), 0);
            txtQuote.setText(ss);
        }
    }

    /**
     * Builds a fresh dialog for one colour field chosen by type, seeds the picker with the current
     * value where there is one, and on a pick writes the field, re-renders and closes.
     */
    private void openColorPicker(int type) {
        colorPickerDialog = new AppCompatDialog(this, dialogStyle);
        colorPickerDialog.setContentView(R.layout.dialog_color_picker);
        colorPickerDialog.setCanceledOnTouchOutside(true);

        TextView cancelButton = colorPickerDialog.findViewById(R.id.cancel);
        TextView txtTitle = colorPickerDialog.findViewById(R.id.txtTitle);
        LinearLayout linearDialog = colorPickerDialog.findViewById(R.id.linearDialog);
        ColorPickerView colorPickerView = colorPickerDialog.findViewById(R.id.colorPickerView);

        if (SettingsManager.isDarkMode()) {
            linearDialog.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
        }

        switch (type) {
            case COLOR_PICKER_BACKGROUND:
                txtTitle.setText(getString(R.string.make_theme_background_color));
                // No initial colour is set while a bundled image is in use, because
                // backgroundColor then doesn't describe what is shown.
                if (themeLoad.getBackgroundImageName() == null) {
                    colorPickerView.setInitialColor(Color.parseColor(themeLoad.getBackgroundColor()), false);
                }
                break;
            case COLOR_PICKER_TEXT:
                if (themeLoad.getTextColor() != null) {
                    colorPickerView.setInitialColor(Color.parseColor(themeLoad.getTextColor()), false);
                }

                // Checked after getTextColor, so a multi-colour theme seeds the picker with its
                // first list colour.
                if (themeLoad.getTextColors() != null) {
                    colorPickerView.setInitialColor(Color.parseColor(themeLoad.getTextColors().get(0)), false);
                }

                txtTitle.setText(getString(R.string.make_theme_text_color));
                break;
            case COLOR_PICKER_SHADOW:
                txtTitle.setText(getString(R.string.make_theme_shadow_color));
                if (themeLoad.getShadowColor() != null) {
                    colorPickerView.setInitialColor(Color.parseColor(themeLoad.getShadowColor()), false);
                }
                break;
        }

        colorPickerView.addOnColorSelectedListener(color -> {
            // The picker listener receives the chosen colour as an ARGB int and stores it on the
            // theme as "#RRGGBBAA" (see ColorUtils); loadTheme then re-renders and the dialog closes.
            String hexColor = "#" + String.format("%08X", color).substring(2) + String.format("%08X", color).substring(0, 2);
            switch (type) {
                case COLOR_PICKER_BACKGROUND:
                    themeLoad.setBackgroundColor(hexColor);
                    // Both image fields are cleared so loadTheme takes its plain-colour branch.
                    themeLoad.setBackgroundImageName(null);
                    themeLoad.setImagePath(null);

                    break;
                case COLOR_PICKER_TEXT:
                    themeLoad.setTextColor(hexColor);
                    break;
                case COLOR_PICKER_SHADOW:
                    // Restores the filled swatch frame, undoing the empty frame set when the
                    // shadow was off.
                    if (SettingsManager.isDarkMode()) {
                        linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color_light);
                    } else {
                        linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color);
                    }

                    themeLoad.setShadowColor(hexColor);
                    break;
            }

            // Re-render before dismissing so the preview already shows the new colour when the
            // dialog closes.
            loadTheme();
            colorPickerDialog.dismiss();
        });

        cancelButton.setOnClickListener(view -> colorPickerDialog.dismiss());

        // Skips show() when the activity is finishing, since a dialog can't attach to a closing
        // window.
        if (!colorPickerDialog.isShowing() && !isFinishing()) {
            colorPickerDialog.show();
        }
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> finish());

        txtSave.setOnClickListener(view -> {
            // The analytics event logs the name of ThemeManager's current theme, not themeLoad's,
            // so a "random" theme is logged under that name.
            MixpanelManager.registerActionMixpanel("Saved Custom Theme", null, CategoryManager.getCategorySelected(), ThemeManager.getTheme().getName(), null);
            ThemeManager.saveEditTheme(themeLoad);

            // An empty intent with RESULT_OK is the only result signal; callers must reload the
            // theme from ThemeManager themselves.
            setResult(RESULT_OK, new Intent());
            finish();
        });

        // Alignment, size and capitals each cycle a flag inside Theme and then re-render;
        // setTextStyle turns these flags into view settings.
        linearAlign.setOnClickListener(view -> {
            themeLoad.changeAligned();
            loadTheme();
        });

        linearSize.setOnClickListener(view -> {
            themeLoad.changeFontSize();
            loadTheme();
        });

        linearCapitals.setOnClickListener(view -> {
            themeLoad.changeCapitalized();
            loadTheme();
        });

        linearBackground.setOnClickListener(view -> openColorPicker(COLOR_PICKER_BACKGROUND));

        linearText.setOnClickListener(view -> openColorPicker(COLOR_PICKER_TEXT));

        // Toggles the shadow: an existing shadow is removed at once and its swatch emptied, while
        // no shadow opens the picker to choose one.
        linearShadow.setOnClickListener(view -> {
            if (themeLoad.getShadowColor() != null) {
                cardShadow.setCardBackgroundColor(Color.TRANSPARENT);
                cardShadow.setCardElevation(0f);

                if (SettingsManager.isDarkMode()) {
                    linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color_empty_light);
                } else {
                    linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color_empty);
                }

                themeLoad.setShadowColor(null);
                loadTheme();
            } else {
                openColorPicker(COLOR_PICKER_SHADOW);
            }

        });

        // Images are picked only through the permission check, which leads to chooseImage once
        // access is granted.
        linearImage.setOnClickListener(view -> requestExternalStoragePermission());

        linearFont.setOnClickListener(view -> {
            Intent i = new Intent(MakeThemeActivity.this, ThemeFontsActivity.class);
            startActivityForResult(i, RESULT_FONT);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_theme);

        // Must be read before loadTheme so the preview uses the passed quote.
        if (getIntent().hasExtra(EXTRA_QUOTE)) {
            quote = getIntent().getStringExtra(EXTRA_QUOTE);
        }

        MixpanelManager.registerAction("Themes View", null, null);

        // The order matters: views bound, then listeners, then dark-mode colours, then loadTheme,
        // which can override loadDarkMode's shadow frame.
        bindUi();
        setListeners();
        loadDarkMode();
        loadTheme();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on request code only. The premium and font branches require RESULT_OK, while
        // the image branch checks only for data.
        if (requestCode == PREMIUM_PURCHASED) {
            if (resultCode == RESULT_OK) {
                loadTheme();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST) {
            // A cancelled picker usually returns null data, so nothing changes; otherwise the
            // content URI is resolved to a file path stored on the theme.
            if (data != null) {
                themeLoad.setImagePath(FileChooserUtils.getPath(this, data.getData()));
                loadTheme();
            }
        } else if (requestCode == RESULT_FONT) {
            if (resultCode == RESULT_OK) {
                String fontName = data.getExtras().getString(MakeThemeActivity.EXTRA_FONT);
                themeLoad.setFont(fontName);
                loadTheme();
            }
        }
    }

    // Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked; this activity requests only one permission, so
        // grantResults[0] is its outcome.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseImage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showStoragePermissionRationale();
        } else {
            Snackbar bar = Snackbar.make(findViewById(R.id.linearMain),
                    getString(R.string.permission_bar_title),
                    Snackbar.LENGTH_LONG);
            bar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            bar.setAction(getString(R.string.permission_go_settings), view -> {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            });
            bar.show();
        }
    }

    /**
     * The positive "sure" button only closes the dialog; the negative "retry" button asks for the
     * permission again.
     */
    private void showStoragePermissionRationale() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.PermissionsDialog);
        dialog.setTitle(getString(R.string.permission_denied_title));
        dialog.setMessage(getString(R.string.permission_denied_info));
        dialog.setPositiveButton(getString(R.string.permission_denied_sure), (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.setNegativeButton(getString(R.string.permission_denied_retry), (dialogInterface, which) -> {
            requestExternalStoragePermission();
            dialogInterface.dismiss();
        });
        dialog.show();
    }

    public void requestExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Before API 23 permissions are granted at install time, so the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PICK_IMAGE_REQUEST);
            } else {
                chooseImage();
            }
        } else {
            chooseImage();
        }
    }

    // Image Picker

    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE_REQUEST);
    }

    /**
     * Applies the theme's text colour, alignment, caps, size, shadow and font to the preview and
     * option views. It returns a copy of the text coloured per character when the theme has a
     * colour list, otherwise unstyled.
     */
    public SpannableString setTextStyle(String quote) {
        SpannableString content = new SpannableString(quote);

        if (themeLoad.getTextColor() != null) {
            txtQuote.setTextColor(Color.parseColor(themeLoad.getTextColor()));
            cardText.setCardBackgroundColor(Color.parseColor(themeLoad.getTextColor()));
        }

        if (themeLoad.getTextColors() != null) {
            cardText.setCardBackgroundColor(Color.parseColor(themeLoad.getTextColors().get(0)));
            int j = 0;
            // The colours cycle per character; with colours [A, B, C], "Hello" becomes H=A, e=B,
            // l=C, l=A, o=B.
            for (int i = 0; i < content.length(); i++) {
                content.setSpan(new ForegroundColorSpan(Color.parseColor(themeLoad.getTextColors().get(j))), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                j++;
                if (j >= themeLoad.getTextColors().size()) {
                    j = 0;
                }
            }
        }

        if (themeLoad.isLeftAligned()) {
            txtQuote.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ivAlign.setImageResource(R.drawable.ic_left_alignment);
        } else {
            txtQuote.setGravity(Gravity.CENTER);
            ivAlign.setImageResource(R.drawable.ic_center_alignment);
        }

        if (themeLoad.isCapitalized()) {
            txtQuote.setAllCaps(true);
            txtCapitalize.setText("AA");
        } else {
            txtQuote.setAllCaps(false);
            txtCapitalize.setText("Aa");
        }

        // Sizes other than "S", "L" and "XL" leave the autosize range and size label as they were.
        // Each case autosizes from 12px up to the dimen maximum in 1px steps.
        switch (themeLoad.getThemeFontSize()) {
            case "S":
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtQuote, 12, (int) getResources().getDimension(R.dimen.theme_font_s), 1, TypedValue.COMPLEX_UNIT_PX);
                txtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_14));
                txtSize.setText("18pt");
                break;
            case "L":
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtQuote, 12, (int) getResources().getDimension(R.dimen.theme_font_l), 1, TypedValue.COMPLEX_UNIT_PX);
                txtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_18));
                txtSize.setText("28pt");
                break;
            case "XL":
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtQuote, 12, (int) getResources().getDimension(R.dimen.theme_font_xl), 1, TypedValue.COMPLEX_UNIT_PX);
                txtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_23));
                txtSize.setText("38pt");
                break;
        }

        if (themeLoad.getShadowColor() != null) {
            // The blur radius grows with the text; a 60px text size gives a 10px shadow centred
            // under the glyphs.
            float shadowSize = txtQuote.getTextSize() / 6;
            txtQuote.setShadowLayer(shadowSize, 0, 0, Color.parseColor(themeLoad.getShadowColor()));
            cardShadow.setCardBackgroundColor(Color.parseColor(themeLoad.getShadowColor()));
        } else {
            // A zero radius removes the text shadow, and the swatch shows the empty frame for the
            // current mode.
            txtQuote.setShadowLayer(0, 0, 0, R.color.transparent);
            cardShadow.setCardBackgroundColor(Color.TRANSPARENT);
            cardShadow.setCardElevation(0f);

            if (SettingsManager.isDarkMode()) {
                linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color_empty_light);
            } else {
                linearShadowCard.setBackgroundResource(R.drawable.bg_rounded_color_empty);
            }
        }

        // The font button is drawn in the chosen typeface as a preview; the quote's own background
        // is cleared to transparent so the theme background shows.
        txtQuote.setTypeface(themeLoad.getTypeface(this));
        txtFont.setTypeface(themeLoad.getTypeface(this));
        txtQuote.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return content;
    }

}
