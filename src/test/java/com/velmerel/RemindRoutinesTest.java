/*
 * Robolectric tests of reminder routines driven through their screens: a premium user adds, edits
 * and deletes a routine, and a free user changes the onboarding routine and turns it off. Each
 * edit is read back from RoutinesManager and from the alarms that alarmsOf finds for the routine,
 * including their hour, minute and weekday. Screens are walked with RemindSteps, and back is
 * called on each child before the next tap on its caller, so that the caller receives the child's
 * result.
 */
package com.velmerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.model.Category;
import com.velmerel.model.Routine;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.reminders.RoutinesInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import static com.velmerel.RemindSteps.alarmsOf;
import static com.velmerel.RemindSteps.back;
import static com.velmerel.RemindSteps.more;
import static com.velmerel.RemindSteps.row;
import static com.velmerel.RemindSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More → Reminders, the routines and their editor, and the alarms it leaves. */
@RunWith(RobolectricTestRunner.class)
public class RemindRoutinesTest {

    @Test
    public void premiumUserAddsEditsAndDeletesARoutine() {
        // more(true) installs PaidBilling before launching, so this user is premium.
        Activity routines = tap(more(true), R.id.relativeReminders);
        Activity information = tap(routines, R.id.imgInfo);
        assertEquals(RoutinesInformationActivity.class, information.getClass());
        back(information, routines);

        // The plus, start-plus, end-minus and Sunday taps shape the routine read back below: four
        // a day from 09:30 to 21:30 with Sunday off.
        Activity editor = tap(routines, R.id.btnAdd);
        tap(editor, R.id.imgPlus);
        tap(editor, R.id.imgPlusStart);
        tap(editor, R.id.imgMinusEnd);
        tap(editor, R.id.txtDomingo);

        // A 500 ms clip registered for the calm resource lets the shadow player play it, and the
        // create listener keeps the player the sounds screen makes so playback can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velmerel.jokes/" + R.raw.calm),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] preview = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> preview[0] = player);
        Activity sounds = tap(editor, R.id.relativeSound);
        // Row 3 is expected to be the calm sound, shown as Calm and stored as calm.
        tap(sounds, row(sounds, R.id.listSounds, 3));
        assertTrue(preview[0].isPlaying());
        sounds.onBackPressed();
        back(sounds, editor);
        assertEquals("Calm", ((TextView) editor.findViewById(R.id.txtSoundSelected)).getText().toString());

        Activity categories = tap(editor, R.id.relativeSelectType);
        ListView list = categories.findViewById(R.id.listCategories);
        // Item 1 of the category list is clicked directly; the editor is expected to show Mix, and
        // the saved categories to be quotes and funny, in that order.
        list.performItemClick(null, 1, 1);
        tap(categories, R.id.txtSave);
        back(categories, editor);
        assertEquals("Mix", ((TextView) editor.findViewById(R.id.txtTypeSelected)).getText().toString());
        tap(editor, R.id.ivArrow);
        back(editor, routines);

        // Index 1, since the default routine that more created stays at index 0.
        Routine added = RoutinesManager.getRoutines().get(1);
        assertEquals(Arrays.asList(4, "09:30", "21:30", "calm", false), Arrays.asList(added.getNumber(),
                added.getStartDate(), added.getEndDate(), added.getSound(), added.isSundaySelected()));
        List<String> ids = new ArrayList<>();
        for (Category category : added.getCategoriesRoutine()) {
            ids.add(category.getId());
        }
        assertEquals(Arrays.asList("quotes", "funny"), ids);
        // 4 a day from 09:30 to 21:30: every 4 hours, never on Sunday, from now on.
        List<ScheduledAlarm> alarms = alarmsOf(added);
        assertTrue(alarms.size() >= 16);
        for (ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(at.after(Calendar.getInstance()));
            assertTrue(new HashSet<>(Arrays.asList("09:30", "13:30", "17:30", "21:30")).contains(
                    String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));
            assertTrue(at.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        }

        editor = tap(routines, row(routines, R.id.listRoutines, 1));
        tap(editor, R.id.txtDelete);
        // Deleting asks for confirmation; after the positive button the looper is idled so the
        // removal and the cancelling of alarms run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemindSteps.idle();
        back(editor, routines);
        assertEquals(1, RoutinesManager.getRoutines().size());
        // Only the default routine is left, and no scheduled alarm carries the deleted routine's
        // id.
        assertTrue(alarmsOf(added).isEmpty());
    }

    /**
     * A free user edits the onboarding routine (not a premium one) and gets its reminders, also
     * across midnight; a routine made while premium stays locked and unscheduled. Turning the
     * routine off, by going below one reminder or by leaving no day, keeps it off with no alarms,
     * also through a new start time or sound.
     */
    @Test
    public void freeUserGetsTheFreeRoutineAndTurnsItOff() {
        // The default routine is created first, so it is row 0 and the new premium-only routine is
        // row 1; more then creates no defaults, because routines exist.
        RoutinesManager.createDefaultRoutines();
        Routine premiumRoutine = RoutinesManager.createNewRoutine();
        Activity routines = tap(more(false), R.id.relativeReminders);
        // Tapping the premium-only routine as a free user opens PremiumActivity, not the editor.
        Activity premium = tap(routines, row(routines, R.id.listRoutines, 1));
        assertEquals(PremiumActivity.class, premium.getClass());
        back(premium, routines);

        // Opening the free routine's editor and leaving it unchanged is enough for it to have
        // alarms, while the other routine gets none.
        Activity editor = tap(routines, row(routines, R.id.listRoutines, 0));
        back(editor, routines);
        Routine routine = RoutinesManager.getRoutines().get(0);
        assertFalse(alarmsOf(routine).isEmpty());
        assertTrue(alarmsOf(premiumRoutine).isEmpty());

        // 2 a day from 22:30 to 00:30: each day's 00:30 falls on the next day, every day, none past.
        editor = tap(routines, row(routines, R.id.listRoutines, 0));
        // 27 start taps, 8 minus taps and 5 end taps are expected to give two reminders a day from
        // 22:30 to 00:30.
        for (int i = 0; i < 27; i++) {
            tap(editor, R.id.imgPlusStart);
        }
        for (int i = 0; i < 8; i++) {
            tap(editor, R.id.imgMinus);
        }
        for (int i = 0; i < 5; i++) {
            tap(editor, R.id.imgPlusEnd);
        }
        back(editor, routines);
        // Only the 00:30 reminders are kept, by calendar day: 20 distinct days with 19 days
        // between the first and the last means one on every day, with no gap.
        TreeSet<Long> endDays = new TreeSet<>();
        for (ScheduledAlarm alarm : alarmsOf(routine)) {
            ZonedDateTime at = Instant.ofEpochMilli(alarm.getTriggerAtMs()).atZone(ZoneId.systemDefault());
            assertTrue(at.toInstant().isAfter(Instant.now()));
            if (at.getHour() == 0) {
                endDays.add(at.toLocalDate().toEpochDay());
            }
        }
        assertEquals(20, endDays.size());
        assertEquals(19, endDays.last() - endDays.first());

        editor = tap(routines, row(routines, R.id.listRoutines, 0));
        // Ten minus taps from two a day go well below one reminder.
        for (int i = 0; i < 10; i++) {
            tap(editor, R.id.imgMinus);
        }
        // A new start time or sound keeps it off.
        tap(editor, R.id.imgPlusStart);
        Activity sounds = tap(editor, R.id.relativeSound);
        tap(sounds, row(sounds, R.id.listSounds, 0));
        sounds.onBackPressed();
        back(sounds, editor);
        back(editor, routines);
        assertFalse(RoutinesManager.getRoutines().get(0).isActive());
        assertTrue(alarmsOf(routine).isEmpty());

        // Back to 2 a day after a custom end: the end shown is the 22:00 restored.
        editor = tap(routines, row(routines, R.id.listRoutines, 0));
        // The taps are plus, end-plus, minus and plus, ending at two a day; the end shown must be
        // 22:00, whatever the end-plus tap set.
        for (int id : new int[]{R.id.imgPlus, R.id.imgPlusEnd, R.id.imgMinus, R.id.imgPlus}) {
            tap(editor, id);
        }
        assertEquals("22:00", ((TextView) editor.findViewById(R.id.tbPushEndTime)).getText().toString());
        // Each of the seven day labels is tapped once, which must leave no day selected.
        for (int day : new int[]{R.id.txtDomingo, R.id.txtLunes, R.id.txtMartes, R.id.txtMiercoles, R.id.txtJueves, R.id.txtViernes, R.id.txtSabado}) {
            tap(editor, day);
        }
        back(editor, routines);
        assertFalse(RoutinesManager.getRoutines().get(0).isActive());
        assertTrue(alarmsOf(routine).isEmpty());
    }
}
