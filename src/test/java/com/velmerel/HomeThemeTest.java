package com.velmerel;

import android.app.*;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.*;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.*;
import com.velmerel.model.Theme;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Themes: free themes restyle home at once, locked ones go through the gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeThemeTest {

    private static void pick(Activity themes, int position) {
        RecyclerView grid = themes.findViewById(R.id.recyclerView);
        grid.findViewHolderForLayoutPosition(position).itemView.performClick();
        AppStart.idle();
    }

    /** The theme the closed themes screen hands to home. */
    private static String back(Activity themes, QuotesHomeActivity home) {
        assertTrue(themes.isFinishing());
        AppStart.back(home, themes);
        return ((Theme) shadowOf(themes).getResultIntent().getSerializableExtra("theme")).getName();
    }

    @Test
    public void freeThemeAppliesAndLockedOnesAreGated() {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home); // the menu bar shows once the feed has moved
        Activity themes = AppStart.open(home, R.id.cardThemes);
        pick(themes, 2);
        assertEquals("Classic", back(themes, home));
        assertEquals("Classic", ThemeManager.getTheme().getName());
        int text = Color.parseColor("#F5F1E8");
        assertEquals(Color.parseColor("#1E2A38"), ((ColorDrawable) home.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(text, ((TextView) home.findViewById(R.id.txtCategories)).getCurrentTextColor());
        assertEquals(text, ((TextView) AppStart.page(home).getView().findViewById(R.id.txtQuote)).getCurrentTextColor());

        // A locked theme: the gate offers premium or an ad.
        themes = AppStart.open(home, R.id.cardThemes);
        pick(themes, 3);
        Dialog gate = ShadowDialog.getLatestDialog();
        gate.findViewById(R.id.goPremium).performClick();
        Activity premium = AppStart.open(shadowOf(themes).getNextStartedActivity());
        assertTrue(premium instanceof PremiumActivity);
        assertEquals("Theme", premium.getIntent().getStringExtra("origin"));
        premium.finish();
        AppStart.back(themes, premium);
        assertFalse(themes.isFinishing());
        // No ad fills: a toast, then one of the app's own fallback dialogs; closing it unlocks the
        // theme for a while and applies it.
        pick(themes, 3);
        gate = ShadowDialog.getLatestDialog();
        gate.findViewById(R.id.watchAd).performClick();
        assertEquals(themes.getString(R.string.ad_not_loaded), ShadowToast.getTextOfLatestToast());
        AppStart.idle();
        Dialog fallback = ShadowDialog.getLatestDialog();
        assertFalse(gate.isShowing());
        assertNotSame(gate, fallback);
        fallback.findViewById(R.id.icClose).performClick();
        assertTrue(SettingsManager.isTemporalPremium());
        String locked = back(themes, home);
        assertFalse(locked.equals("Classic") || locked.equals("Default"));
        assertEquals(locked, ThemeManager.getTheme().getName());
    }

    @Test
    public void perLetterColoursStayOnQuotesWithAnAuthor() {
        for (Theme theme : AppDataManager.getThemes(RuntimeEnvironment.getApplication())) {
            if (theme.getTextColors() != null) {
                ThemeManager.saveThemeData(theme);
            }
        }
        QuotesHomeActivity home = HomeStart.home();
        while (!AppStart.page(home).getQuote().contains(" @ ")) {
            HomeStart.next(home);
        }
        Spanned shown = (Spanned) ((TextView) AppStart.page(home).getView().findViewById(R.id.txtQuote)).getText();
        assertEquals(shown.length(), shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        assertEquals(1, shown.getSpans(0, shown.length(), RelativeSizeSpan.class).length);
    }

    @Test
    public void aShortLastChunkOfThemesIsKept() {
        // 14 themes: a chunk of 12, then a last chunk of 2 that is kept too.
        ArrayList<Theme> themes = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            themes.add(new Theme());
        }
        ArrayList<Theme> ordered = ThemeManager.orderThemesByDay(themes);
        assertEquals(14, ordered.size());
        assertTrue(ordered.containsAll(themes));
        assertTrue(ordered.subList(12, 14).containsAll(themes.subList(12, 14)));
    }

    /** No ad fills until the house ad paging the app's sections shows; once closed, it pages no more. */
    @Test
    public void closedSectionsAdStopsPaging() throws InterruptedException {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        Activity themes = AppStart.open(home, R.id.cardThemes);
        AppStart.closedSectionsAdStaysPut(() -> pick(themes, 3));
    }

    /** A free user restores premium from the locked random tile: back on themes the redrawn random tile has no font of another theme. */
    @Test
    public void restoredPremiumRedrawsTheTiles() {
        QuotesHomeActivity home = HomeStart.home();
        HomeStart.next(home);
        Activity themes = AppStart.open(home, R.id.cardThemes);
        RecyclerView grid = themes.findViewById(R.id.recyclerView);
        pick(themes, 0);
        Activity premium = AppStart.open(shadowOf(themes).getNextStartedActivity());
        PaidBilling.install();
        AppStart.tap(premium, R.id.txtRestore);
        AppStart.back(themes, premium);
        View random = grid.findViewHolderForLayoutPosition(0).itemView;
        assertFalse(random.findViewById(R.id.imgLock).isShown());
        assertEquals(Typeface.DEFAULT, ((TextView) random.findViewById(R.id.txtText)).getTypeface());
    }
}
