package com.velmerel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.flask.colorpicker.ColorPickerView;
import com.velmerel.jokes.R;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Theme;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.themes.MakeThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: an own theme made in MakeThemeActivity, saved and shown on home. */
@RunWith(RobolectricTestRunner.class)
public class HomeOwnThemeTest {

    /** Opens a colour picker with its button and touches the picker at (fx, fy) of its size. */
    private static int pick(Activity make, int button, float fx, float fy) {
        make.findViewById(button).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        int[] picked = new int[1];
        picker.addOnColorSelectedListener(color -> picked[0] = color);
        float x = fx * picker.getWidth();
        float y = fy * picker.getHeight();
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(dialog.isShowing());
        return picked[0];
    }

    private static Activity result(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppStart.idle();
        return to;
    }

    @Test
    public void ownThemeIsSavedAndShownOnHome() throws Exception {
        PaidBilling.install();
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        home.findViewById(R.id.cardThemes).performClick();
        Intent toThemes = shadowOf(home).getNextStartedActivity();
        Activity themes = AppStart.open(toThemes);
        themes.findViewById(R.id.txtSetBackground).performClick();
        Intent toMake = shadowOf(themes).getNextStartedActivity();
        Activity make = AppStart.open(toMake);
        TextView preview = make.findViewById(R.id.txtQuote);

        int background = pick(make, R.id.linearBackground, 0.1f, 0.8f);
        int text = pick(make, R.id.linearText, 0.55f, 0.7f);
        assertEquals(text, preview.getCurrentTextColor());
        int shadow = pick(make, R.id.linearShadow, 0.9f, 0.6f);
        assertEquals(shadow, preview.getShadowColor());
        assertEquals(shadow, ((CardView) make.findViewById(R.id.cardShadow)).getCardBackgroundColor().getDefaultColor());
        make.findViewById(R.id.linearShadow).performClick();
        assertEquals(0f, preview.getShadowRadius(), 0f);
        make.findViewById(R.id.linearAlign).performClick();
        make.findViewById(R.id.linearCapitals).performClick();
        make.findViewById(R.id.linearSize).performClick();
        assertEquals("AA", ((TextView) make.findViewById(R.id.txtCapitalize)).getText().toString());
        assertEquals("38pt", ((TextView) make.findViewById(R.id.txtSize)).getText().toString());

        // Font: the fonts screen answers with "fontSelected".
        make.findViewById(R.id.linearFont).performClick();
        Intent toFonts = shadowOf(make).getNextStartedActivity();
        Activity fonts = AppStart.open(toFonts);
        ExpandableListView list = fonts.findViewById(R.id.expandableListFonts);
        TextView family = list.getChildAt(0).findViewById(R.id.txtFont);
        family.performClick();
        assertTrue(fonts.isFinishing());
        String font = shadowOf(fonts).getResultIntent().getStringExtra(MakeThemeActivity.EXTRA_FONT);
        result(fonts, toFonts, make);

        // Photo: storage granted, the gallery picker answers with an image.
        make.findViewById(R.id.linearImage).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((MakeThemeActivity) make).onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(make).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/77");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(make.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(make).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(((ImageView) make.findViewById(R.id.bg)).getDrawable() instanceof BitmapDrawable);

        // Save: the themes screen hands the theme to home.
        make.findViewById(R.id.txtSave).performClick();
        result(result(make, toMake, themes), toThemes, home);
        Theme saved = ThemeManager.getTheme();
        assertEquals(background, Color.parseColor(saved.getBackgroundColor()));
        assertEquals(text, Color.parseColor(saved.getTextColor()));
        assertNull(saved.getShadowColor());
        assertTrue(saved.isLeftAligned() && saved.isCapitalized());
        assertEquals("XL", saved.getThemeFontSize());
        assertEquals(font.toLowerCase(), saved.getFont());
        assertTrue(((ImageView) home.findViewById(R.id.bg)).getDrawable() instanceof BitmapDrawable);
        assertEquals(text, ((TextView) home.findViewById(R.id.txtCategories)).getCurrentTextColor());
        TextView quote = HomeStart.page(home).getView().findViewById(R.id.txtQuote);
        assertEquals(text, quote.getCurrentTextColor());
        assertTrue(quote.isAllCaps());
        assertEquals(Gravity.LEFT, quote.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
