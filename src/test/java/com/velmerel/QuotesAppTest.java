/*
 * Robolectric checks of start-up: the application object and its analytics client exist, the A/B
 * groups handed out through TestManager are stored and kept, and tracking through MixpanelManager
 * reaches the shared MixpanelAPI. After each prepare call the test idles the main looper before it
 * reads the setting back.
 */
package com.velmerel;

import android.os.Looper;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.TestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuotesAppTest {

    @Test
    public void theAppStartsOfflineWithItsServices() {
        assertSame(RuntimeEnvironment.getApplication(), Quotes.getInstance());
        assertNotNull(Quotes.getMixpanelAPI());

        // The A/B groups alternate between users through the database the app opened.
        TestManager.prepareTestCategories();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", SettingsManager.getTestActiveCategories());
        // Clearing the stored group lets the next prepare call hand out a group again, as it would
        // for a user with none yet.
        SettingsManager.setTestActiveCategories(null);
        TestManager.prepareTestCategories();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", SettingsManager.getTestActiveCategories());
        // A user keeps the group once given, in both tests.
        TestManager.prepareTestCategories();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", SettingsManager.getTestActiveCategories());
        TestManager.prepareTestPrompts();
        shadowOf(Looper.getMainLooper()).idle();
        // Prompts are only checked for being set and for staying the same after a second prepare
        // call, not for a particular value.
        String prompts = SettingsManager.getTestPrompts();
        assertNotNull(prompts);
        TestManager.prepareTestPrompts();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prompts, SettingsManager.getTestPrompts());
    }

    @Test
    public void actionsReachMixpanel() throws InterruptedException {
        // Tracking an event ends its timing, so a timed event shows whether it was sent.
        MixpanelAPI mixpanel = Quotes.getMixpanelAPI();
        mixpanel.timeEvent("Shared");
        mixpanel.timeEvent("Share Touched");
        // Sleeping for 1100 ms lets the elapsed time, read in seconds, reach at least 1, which
        // shows timing started before tracking resets it.
        Thread.sleep(1100);
        assertTrue(mixpanel.eventElapsedTime("Shared") >= 1);
        MixpanelManager.registerAction("Share Touched", "Quote", "Keep going");
        MixpanelManager.registerActionMixPanelParams("Shared",
                new ArrayList<>(Arrays.asList("type", "Quote")), new ArrayList<>(Arrays.asList("Other", "Keep going")));
        // With a delta of 0 the time must be exactly zero, so both registerAction and the variant
        // with parameter lists must have tracked their event.
        assertEquals(0, mixpanel.eventElapsedTime("Share Touched"), 0);
        assertEquals(0, mixpanel.eventElapsedTime("Shared"), 0);
    }
}
