package com.velmerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.model.Collection;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 13 (job 8's adding from home): the current quote into a collection. */
@RunWith(RobolectricTestRunner.class)
public class HomeCollectionTest {

    private static Activity collections(QuotesHomeActivity home) {
        HomeStart.tap(home, R.id.relativeShare);
        home.findViewById(R.id.linearCollection).performClick();
        return AppStart.open(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void currentQuoteGoesIntoACollection() {
        QuotesHomeActivity home = HomeStart.home();
        String line = HomeStart.toAdSlot(home).substring("SHOW AD #".length());
        Activity screen = collections(home);
        assertEquals(line, screen.getIntent().getStringExtra("extra_quote"));

        // A free user unlocks collections: premium screen, restore (the store now knows a purchase).
        screen.findViewById(R.id.btnCUnlockCollection).performClick();
        Intent toPremium = shadowOf(screen).getNextStartedActivity();
        Activity premium = AppStart.open(toPremium);
        PaidBilling.install();
        premium.findViewById(R.id.txtRestore).performClick();
        AppStart.idle();
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        shadowOf(screen).receiveResult(toPremium, Activity.RESULT_OK, null);
        screen.findViewById(R.id.btnCreateCollection).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editCollection)).setText("Keep");
        create.findViewById(R.id.btnSave).performClick();
        assertTrue(screen.isFinishing());
        Collection keep = CollectionsManager.getCollectionByName("Keep");
        assertEquals(Arrays.asList(line), keep.getQuotes());

        // Later quotes go into the collection by tapping it.
        HomeStart.next(home);
        String next = HomeStart.page(home).getQuote();
        screen = collections(home);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(line, next), CollectionsManager.getCollectionByName("Keep").getQuotes());
    }
}
