/*
 * Checks RoutinesManager's half-hour time steps, its one-time rounding of stored routine times,
 * and when a routine counts as active. Routines are stored through saveRoutines or
 * createNewRoutine, changed through updateRoutine, and read back with getRoutines.
 */
package com.velmerel.managers;

import com.velmerel.model.Category;
import com.velmerel.model.Routine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutinesManagerTest {

    @Test
    public void timesMoveInHalfHours() {
        // Steps wrap around midnight in both directions.
        assertEquals("09:30", RoutinesManager.increaseMinutesRoutine("09:00"));
        assertEquals("00:00", RoutinesManager.increaseMinutesRoutine("23:30"));
        assertEquals("23:30", RoutinesManager.decreaseMinutesRoutine("00:00"));
    }

    @Test
    public void oldTimesAreRoundedToHalfHours() {
        ArrayList<Routine> old = new ArrayList<>();
        old.add(routine("09:10", "21:20"));
        old.add(routine("09:50", "22:46"));
        old.add(routine("10:05", "10:10"));
        RoutinesManager.saveRoutines(old);

        // Each time goes to the nearest half hour: 09:10 → 09:00, 21:20 → 21:30, 09:50 → 10:00,
        // 22:46 → 23:00.
        RoutinesManager.updateToNewRoutinesTime();

        ArrayList<Routine> routines = RoutinesManager.getRoutines();
        assertEquals("09:00 21:30", times(routines.get(0)));
        assertEquals("10:00 23:00", times(routines.get(1)));
        // Start and end never fall on the same time.
        assertEquals("10:00 10:30", times(routines.get(2)));
        assertTrue(RoutinesManager.isUpdatedNewRoutines());
    }

    @Test
    public void aRoutineIsActiveWithADayAndQuotes() {
        // A freshly created routine is active straight away.
        Routine routine = RoutinesManager.createNewRoutine();
        assertTrue(RoutinesManager.haveActiveRoutine());

        routine.setDays(new ArrayList<>(Collections.nCopies(7, false)));
        RoutinesManager.updateRoutine(routine, true);
        // No selected day makes the routine inactive.
        assertFalse(RoutinesManager.haveActiveRoutine());

        routine.setDays(new ArrayList<>(Collections.nCopies(7, true)));
        routine.setNumber(0);
        RoutinesManager.updateRoutine(routine, true);
        // All days selected but zero quotes still leaves it inactive.
        assertFalse(RoutinesManager.haveActiveRoutine());

        RoutinesManager.removeRoutine(routine);
        assertTrue(RoutinesManager.getRoutines().isEmpty());
    }

    /**
     * Builds a routine on all seven days with one general category, so only the start and end
     * times differ between calls.
     */
    private static Routine routine(String start, String end) {
        ArrayList<Category> categories = new ArrayList<>();
        categories.add(new Category("quotes", "General"));
        return new Routine(3, start, end, new ArrayList<>(Collections.nCopies(7, true)), "positive", true, categories, true, true, true);
    }

    private static String times(Routine routine) {
        return routine.getStartDate() + " " + routine.getEndDate();
    }
}
