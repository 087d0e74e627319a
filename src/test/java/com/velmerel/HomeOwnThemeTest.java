/*
 * Covers the own-theme editor opened from the themes screen. A paid user picks background, text
 * and shadow colours, toggles shadow, alignment, capitals and size, chooses a font and a photo,
 * and saves. The saved Theme and home's quote then reflect every choice. A second test covers a
 * free user: the watch-ad button fails to fill, the house dialog's close grants temporary premium,
 * and the editor opens. The flow depends on order, because each result has to be handed back to
 * the screen before it with AppStart.back.
 */
package com.velmerel;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.flask.colorpicker.ColorPickerView;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Theme;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.themes.MakeThemeActivity;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An own theme made in MakeThemeActivity, saved and shown on home. */
@RunWith(RobolectricTestRunner.class)
public class HomeOwnThemeTest {

    /** Opens a colour picker with its button and touches the picker at (fx, fy) of its size. */
    private static int pick(Activity make, int button, float fx, float fy) {
        // Tapping the button opens the colour picker dialog, and the touch below picks a colour in
        // it.
        AppStart.tap(make, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        // A one-element array lets the listener lambda store the picked colour. It stays 0 if no
        // colour is selected.
        int[] picked = new int[1];
        picker.addOnColorSelectedListener(color -> picked[0] = color);
        // The touch point is given as fractions of the picker's size. For example, 0.1 of a width
        // of 500 gives x = 50.
        float x = fx * picker.getWidth();
        float y = fy * picker.getHeight();
        // A down and an up at the same point, 50 ms apart, form one tap on the picker.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Picking a colour closes the dialog by itself.
        assertFalse(dialog.isShowing());
        return picked[0];
    }

    @Test
    public void ownThemeIsSavedAndShownOnHome() {
        // A paid user reaches the editor without the ad gate.
        PaidBilling.install();
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        Activity themes = AppStart.open(home, R.id.cardThemes);
        Activity make = AppStart.open(themes, R.id.txtSetBackground);
        TextView preview = make.findViewById(R.id.txtQuote);
        int background = pick(make, R.id.linearBackground, 0.1f, 0.8f);
        int text = pick(make, R.id.linearText, 0.55f, 0.7f);
        assertEquals(text, preview.getCurrentTextColor());
        assertEquals(pick(make, R.id.linearShadow, 0.9f, 0.6f), preview.getShadowColor());
        // A second tap on the shadow turns it off. The radius drops to 0 and the saved shadow
        // colour is null.
        make.findViewById(R.id.linearShadow).performClick();
        assertEquals(0f, preview.getShadowRadius(), 0f);
        // One tap on align leaves the text left-aligned, as checked on home at the end.
        make.findViewById(R.id.linearAlign).performClick();
        make.findViewById(R.id.linearCapitals).performClick();
        // One tap on size shows "38pt", which is saved as the "XL" size.
        make.findViewById(R.id.linearSize).performClick();
        assertEquals("38pt", ((TextView) make.findViewById(R.id.txtSize)).getText().toString());

        // Font: the fonts screen answers with "fontSelected".
        Activity fonts = AppStart.open(make, R.id.linearFont);
        ((ExpandableListView) fonts.findViewById(R.id.expandableListFonts)).getChildAt(0).findViewById(R.id.txtFont).performClick();
        assertTrue(fonts.isFinishing());
        // The font name is read before handing it back. The theme stores it in lower case.
        String font = shadowOf(fonts).getResultIntent().getStringExtra(MakeThemeActivity.EXTRA_FONT);
        AppStart.back(make, fonts);

        // Photo: storage granted, the gallery picker answers with an image.
        make.findViewById(R.id.linearImage).performClick();
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The permission is granted in the shadow, then the result callback is called by hand with
        // request code 1. No system dialog runs.
        shadowOf(make.getApplication()).grantPermissions(storage);
        make.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted permission opens a chooser for the gallery.
        Intent chooser = shadowOf(make).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's answer points at a content URI backed by a registered 40×30 PNG, so the
        // editor can decode it.
        Uri photo = Uri.parse("content://media/external/images/media/77");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(make.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(make).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

        // Save: the themes screen hands the theme to home, which shows it.
        make.findViewById(R.id.txtSave).performClick();
        // The editor's result goes to the themes screen, and the themes screen's result then goes
        // to home, in that order.
        AppStart.back(themes, make);
        AppStart.back(home, themes);
        Theme saved = ThemeManager.getTheme();
        assertEquals(background, Color.parseColor(saved.getBackgroundColor()));
        assertEquals(text, Color.parseColor(saved.getTextColor()));
        assertNull(saved.getShadowColor());
        assertEquals("XL", saved.getThemeFontSize());
        assertEquals(font.toLowerCase(), saved.getFont());
        // Home's background shows the decoded photo as a bitmap.
        assertTrue(((ImageView) home.findViewById(R.id.bg)).getDrawable() instanceof BitmapDrawable);
        assertEquals(text, ((TextView) home.findViewById(R.id.txtCategories)).getCurrentTextColor());
        TextView quote = AppStart.page(home).getView().findViewById(R.id.txtQuote);
        assertEquals(text, quote.getCurrentTextColor());
        assertTrue(quote.isAllCaps());
        assertEquals(Gravity.LEFT, quote.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /**
     * No billing is installed, so the user is free and the watch-ad dialog appears.
     */
    @Test
    public void freeUserReachesTheEditorThroughTheAdFallback() {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        Activity themes = AppStart.open(home, R.id.cardThemes);
        AppStart.tap(themes, R.id.txtSetBackground);
        ShadowDialog.getLatestDialog().findViewById(R.id.watchAd).performClick();
        AppStart.idle();
        // No ad fills: one of the app's own fallback dialogs; closing it earns the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.icClose).performClick();
        assertTrue(SettingsManager.isTemporalPremium());
        assertFalse(themes.isFinishing());
        // After the fallback, the themes screen stays open and starts the editor itself.
        assertTrue(AppStart.open(shadowOf(themes).getNextStartedActivity()) instanceof MakeThemeActivity);
    }
}
