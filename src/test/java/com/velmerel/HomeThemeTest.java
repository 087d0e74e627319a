package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Theme;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 of NOTES (themes): free themes restyle home at once, locked ones go through the gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeThemeTest {

    private static void pick(Activity themes, int position) {
        RecyclerView grid = themes.findViewById(R.id.recyclerView);
        grid.findViewHolderForLayoutPosition(position).itemView.performClick();
        AppStart.idle();
    }

    /** Hands the themes screen's result back to home, as Android does when it closes. */
    private static Theme back(QuotesHomeActivity home, Intent toThemes, Activity themes) {
        assertTrue(themes.isFinishing());
        Intent result = shadowOf(themes).getResultIntent();
        shadowOf(home).receiveResult(toThemes, shadowOf(themes).getResultCode(), result);
        AppStart.idle();
        return (Theme) result.getSerializableExtra("theme");
    }

    @Test
    public void freeThemeAppliesAndLockedOnesAreGated() {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home); // the menu bar shows once the feed has moved
        home.findViewById(R.id.cardThemes).performClick();
        Intent toThemes = shadowOf(home).getNextStartedActivity();
        Activity themes = AppStart.open(toThemes);
        pick(themes, 2);
        assertEquals("Classic", back(home, toThemes, themes).getName());
        assertEquals("Classic", ThemeManager.getTheme().getName());
        assertEquals(Color.parseColor("#1E2A38"), ((ColorDrawable) home.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(Color.parseColor("#F5F1E8"), ((TextView) home.findViewById(R.id.txtCategories)).getCurrentTextColor());
        assertEquals(Color.parseColor("#F5F1E8"), ((TextView) HomeStart.page(home).getView().findViewById(R.id.txtQuote)).getCurrentTextColor());

        // A locked theme: the gate offers an ad or premium.
        home.findViewById(R.id.cardThemes).performClick();
        toThemes = shadowOf(home).getNextStartedActivity();
        themes = AppStart.open(toThemes);
        pick(themes, 3);
        Dialog gate = ShadowDialog.getLatestDialog();
        gate.findViewById(R.id.goPremium).performClick();
        Intent toPremium = shadowOf(themes).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), toPremium.getComponent().getClassName());
        assertEquals("Theme", toPremium.getStringExtra("origin"));
        shadowOf(themes).receiveResult(toPremium, Activity.RESULT_CANCELED, null);
        assertFalse(themes.isFinishing());
        // No ad fills: a toast, then one of the app's own fallback dialogs; closing it unlocks the
        // theme for a while and applies it.
        pick(themes, 3);
        gate = ShadowDialog.getLatestDialog();
        gate.findViewById(R.id.watchAd).performClick();
        assertEquals(themes.getString(R.string.ad_not_loaded), ShadowToast.getTextOfLatestToast());
        AppStart.idle();
        assertFalse(gate.isShowing());
        Dialog fallback = ShadowDialog.getLatestDialog();
        assertNotSame(gate, fallback);
        fallback.findViewById(R.id.icClose).performClick();
        assertTrue(SettingsManager.isTemporalPremium());
        String locked = back(home, toThemes, themes).getName();
        assertFalse(locked.equals("Classic") || locked.equals("Default"));
        assertEquals(locked, ThemeManager.getTheme().getName());
    }
}
