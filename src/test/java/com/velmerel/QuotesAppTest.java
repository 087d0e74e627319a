package com.velmerel;

import android.os.Looper;

import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.TestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
        SettingsManager.setTestActiveCategories(null);
        TestManager.prepareTestCategories();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", SettingsManager.getTestActiveCategories());
    }
}
