/*
 * Drives first-run onboarding by tapping views on the reminders, topics and trial screens, then
 * checks the home feed it lands on. The reminders screen's repeat-count and start/end-time
 * steppers are tapped, and its Continue must refuse equal start and end times before it schedules
 * alarms and starts the topics screen. Each next screen is opened from the intent its predecessor
 * started, through the AppStart helpers. StartFeedTest.pages and feedHolds then read the home
 * pager.
 */
package com.velmerel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.ProductsManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.splash.OnBoardingTagsActivity;
import com.velmerel.view.splash.OnBoardingTrialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding as a user taps it, from the first start to home. */
@RunWith(RobolectricTestRunner.class)
public class StartOnboardingTest {

    /**
     * Casts the found view to TextView, so an id naming any other kind of view throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the same view the given number of times; zero clicks nothing.
     */
    private static void tap(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void tappingThroughOnboardingLandsOnTheTopicFeed() {
        Activity reminders = AppStart.launch();
        AlarmManager alarms = (AlarmManager) reminders.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        tap(reminders, R.id.imgPlus, 1);
        // One tap up shows 11X, so the count starts at 10, and eleven taps down then reach 0X.
        assertEquals("11X", text(reminders, R.id.txtRepeatRatio));
        tap(reminders, R.id.imgMinus, 11);
        assertEquals("0X", text(reminders, R.id.txtRepeatRatio));
        // A count of zero turns the first routine off, and two taps up turn it on again at 2X.
        assertFalse(RoutinesManager.getRoutines().get(0).isActive());
        tap(reminders, R.id.imgPlus, 2);
        assertTrue(RoutinesManager.getRoutines().get(0).isActive());

        tap(reminders, R.id.imgPlusStart, 1);
        // One tap moves the start a half hour later.
        assertEquals("09:30", text(reminders, R.id.tbPushStartTime));
        tap(reminders, R.id.imgMinusEnd, 25);
        // The end is stepped down until it equals the 09:30 start, which Continue refuses with a
        // toast, no next screen and no alarm.
        assertEquals("09:30", text(reminders, R.id.tbPushEndTime));
        tap(reminders, R.id.btnContinue, 1);
        assertEquals(reminders.getString(R.string.startValidMsg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reminders).getNextStartedActivity());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        tap(reminders, R.id.imgPlusEnd, 1);
        tap(reminders, R.id.imgMinus, 1);
        tap(reminders, R.id.imgPlus, 1);
        assertEquals("22:00", text(reminders, R.id.tbPushEndTime));
        tap(reminders, R.id.btnContinue, 1);
        // Alarms are scheduled only once Continue accepts the times, before the topics screen is
        // opened.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        Activity tags = AppStart.open(shadowOf(reminders).getNextStartedActivity());
        assertTrue(tags instanceof OnBoardingTagsActivity);

        RecyclerView list = tags.findViewById(R.id.listTags);
        assertEquals(10, list.getAdapter().getItemCount());
        // The first of the 10 topics is the laughs tag, and it is the only one saved.
        list.getChildAt(0).performClick();
        tap(tags, R.id.btnContinue, 1);
        assertEquals("laughs", SettingsManager.getSelectedTags().get(0).getId());
        assertEquals(1, SettingsManager.getSelectedTags().size());

        Activity trial = AppStart.open(shadowOf(tags).getNextStartedActivity());
        assertTrue(trial instanceof OnBoardingTrialActivity);
        // The trial line is built from the same string resource, with the product's trial time and
        // the annual plan's price.
        assertEquals(trial.getString(R.string.price_and_trial_days, ProductsManager.getProductTrialTime(),
                ProductsManager.getProductPrice(trial.getString(R.string.premium_annual))), text(trial, R.id.txtTrial));
        // Starting the trial purchase opens no screen and leaves the user not premium once pending
        // work has run.
        tap(trial, R.id.btnContinue, 1);
        AppStart.idle();
        assertNull(shadowOf(trial).getNextStartedActivity());
        assertFalse(SettingsManager.isPremium());

        tap(trial, R.id.txtAlreadyMember, 1);
        // Restoring shows a loading dialog that closes once pending work has run, followed by the
        // no-restore toast.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        AppStart.idle();
        assertFalse(loading.isShowing());
        assertEquals(trial.getString(R.string.premium_no_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsManager.isPremium());

        tap(trial, R.id.icClose, 1);
        Activity home = AppStart.follow(trial);
        assertTrue(home instanceof QuotesHomeActivity);
        // With laughs chosen, the feed has more than 200 pages, and feedHolds finds a line of the
        // funny or dad_jokes file within at most its first 40 pages.
        assertTrue(StartFeedTest.pages(home) > 200);
        assertTrue(StartFeedTest.feedHolds(home, "funny", "dad_jokes"));
    }
}
