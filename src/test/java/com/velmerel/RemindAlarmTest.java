/*
 * Robolectric tests of an alarm firing, once with a routine set up through the screens and once
 * with no routine at all. The first test has the stored routine's alarms scheduled through the
 * editor. It fires one alarm while a screen is open and expects no notification, then leaves the
 * app, fires the next and follows the notification's content intent to home. The second test
 * starts from a fresh process state and sends the receiver a bare broadcast.
 */
package com.velmerel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velmerel.jokes.R;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.receivers.AlarmReceiver;
import com.velmerel.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static com.velmerel.RemindSteps.alarmsOf;
import static com.velmerel.RemindSteps.app;
import static com.velmerel.RemindSteps.back;
import static com.velmerel.RemindSteps.idle;
import static com.velmerel.RemindSteps.more;
import static com.velmerel.RemindSteps.notifications;
import static com.velmerel.RemindSteps.row;
import static com.velmerel.RemindSteps.start;
import static com.velmerel.RemindSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reminder's alarm fires, its notification is tapped. */
@RunWith(RobolectricTestRunner.class)
public class RemindAlarmTest {

    @Test
    public void alarmPostsARoutineQuoteInTheBackgroundThatOpensHome() throws Exception {
        // Picking the first sound and backing out through the editor leaves routine 0 with
        // scheduled alarms, which alarmsOf picks out by routine id.
        Activity routines = tap(more(true), R.id.relativeReminders);
        Activity editor = tap(routines, row(routines, R.id.listRoutines, 0));
        Activity sounds = tap(editor, R.id.relativeSound);
        tap(sounds, row(sounds, R.id.listSounds, 0));
        sounds.onBackPressed();
        back(sounds, editor);
        back(editor, routines);
        List<ScheduledAlarm> alarms = alarmsOf(RoutinesManager.getRoutines().get(0));
        ShadowAlarmManager alarmManager = shadowOf((android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        // The routines screen is still in the foreground here, so this alarm must post nothing.
        alarmManager.fireAlarm(alarms.get(0));
        idle();
        assertEquals(0, notifications().size());

        // leaveApp pauses and stops every tracked screen, so the app is in the background when the
        // second alarm fires.
        RemindSteps.leaveApp();
        alarmManager.fireAlarm(alarms.get(1));
        idle();
        Notification notification = notifications().getAllNotifications().get(0);
        // The first row of the sound list is expected to give the no_sound channel, whose sound is
        // null.
        assertEquals("no_sound", notification.getChannelId());
        assertNull(((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("no_sound").getSound());
        String text = shadowOf(notification).getContentText().toString();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        String line = open.getStringExtra(Constants.EXTRA_NOTIFICATION_MESSAGE);
        // The extra holds a whole line from the bundled quotes, and the notification text must be
        // its start. For a line of the form "quote @ author", the part before the separator is
        // what is shown.
        assertTrue(AppStart.lines("quotes").contains(line));
        assertTrue(line.startsWith(text));

        Activity home = start(open);
        // shows ignores whitespace, so home must show the notification text followed directly by
        // the author taken from after " @ ".
        assertTrue(RemindSteps.shows(home, text + (line.contains(" @ ") ? line.split(" @ ")[1] : "")));
    }

    @Test
    public void alarmWithoutAnyRoutineOffersToOpenTheApp() {
        // freshProcess resets the process lifecycle counters, so the app counts as in the
        // background with no screen started.
        RemindSteps.freshProcess();
        // The broadcast carries no routine, so the notification must show the tap_more_reminders
        // text and open the package's launch activity.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        idle();
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals(app().getString(R.string.tap_more_reminders), shadowOf(notification).getContentText().toString());
        assertEquals(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }
}
