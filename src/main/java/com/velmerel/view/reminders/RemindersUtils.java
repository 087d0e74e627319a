/*
 * Schedules and cancels routine reminders through AlarmManager, keeping all scheduling state in
 * static fields that are shared across calls. setAlarmOnTime first calls cancelAlarms. Then, for
 * each active routine the user may use, it builds start and end times from the routine's "HH:mm"
 * strings and hands each moment to setFirstReminder, to setLastReminder, or to an inline block
 * that spaces reminders evenly between them. Every alarm is a broadcast to AlarmReceiver that
 * carries the Java-serialized routine. Its AlarmManager and PendingIntent are appended to two
 * parallel lists, so cancelAlarms can later cancel them by index.
 */
package com.velmerel.view.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velmerel.managers.RemindersManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.receivers.AlarmReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RemindersUtils {

    public static final int REMINDERS_MAX = 30;
    /**
     * Caps the days looped per routine, and in the evenly spaced case also the running count of
     * reminders per routine, including past slots that get no alarm.
     */
    public static final int REMINDERS_CONFIGURED_MAX = 20;

    public static final int REMINDERS_CONFIGURED_CHECK = 5;

    public static ArrayList<Routine> routines = new ArrayList<>();

    /**
     * Parallel to pendingIntents: entry i of each list belongs to the same alarm, which
     * cancelAlarms relies on when it walks both lists with one index.
     */
    public static ArrayList<AlarmManager> alarmsManager = new ArrayList<>();
    public static ArrayList<PendingIntent> pendingIntents = new ArrayList<>();

    /**
     * Counts reminders for the routine being scheduled in the evenly spaced case; setAlarmOnTime
     * resets it to 0 for each routine.
     */
    public static int remindersConfigured = 0;
    /**
     * Last request code handed out. It is incremented before each PendingIntent, so codes start at
     * 1 after a reset. Alarm intents differ only by their extras, which Intent.filterEquals
     * ignores, so distinct codes are what stop one PendingIntent from replacing another under
     * FLAG_UPDATE_CURRENT.
     */
    public static int requestCode = 0;

    public static final String DEFAULT_START_HOUR = "09:00";
    public static final String DEFAULT_END_HOUR = "22:00";

    public static void cancelAlarms(Context context) {

        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        // A disabled AlarmReceiver receives no broadcasts; setAlarmOnTime enables it again only
        // when some routine passes its active and premium check.
        packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        for (int i = 0; i < alarmsManager.size(); i++) {
            AlarmManager alarmManager = alarmsManager.get(i);
            PendingIntent pendingIntent = pendingIntents.get(i);

            // Cancelling through the AlarmManager removes the scheduled alarm, and cancelling the
            // PendingIntent itself invalidates it.
            alarmManager.cancel(pendingIntent); // Cancelamos todas las alarmas
            pendingIntent.cancel();
        }

        alarmsManager = new ArrayList<>();
        pendingIntents = new ArrayList<>();
        routines = new ArrayList<>();

        remindersConfigured = 0;
        // Codes can restart from 1 because every PendingIntent that used them was cancelled above.
        requestCode = 0;
    }

    /**
     * Returns time moved forward by whole days to the first weekday whose flag in
     * routine.getDays() is true, keeping the clock time. Calendar.DAY_OF_WEEK runs from 1 (Sunday)
     * to 7 (Saturday), hence the index dayWeek - 1. Example: a Wednesday time (4) with index 3
     * false and index 4 true comes back as Thursday at the same hour. The loop needs at least one
     * enabled day to end.
     */
    private static long checkDayReminder(Routine routine, long time) {

        Calendar auxCalendar = Calendar.getInstance();
        auxCalendar.setTimeInMillis(time);

        int dayWeek = auxCalendar.get(Calendar.DAY_OF_WEEK);
        if (routine.getDays().get(dayWeek - 1)) {
            return auxCalendar.getTimeInMillis();
        } else {
            while (!routine.getDays().get(dayWeek - 1)) {

                auxCalendar.add(Calendar.DATE, 1);
                dayWeek = auxCalendar.get(Calendar.DAY_OF_WEEK);

            }
        }
        return auxCalendar.getTimeInMillis();
    }

    /**
     * True only when time is strictly after the current moment, so equal or past times get no
     * alarm.
     */
    private static boolean checkLaterTime(long time) {
        Calendar auxCalendar = Calendar.getInstance();
        auxCalendar.setTimeInMillis(time);

        if (auxCalendar.after(Calendar.getInstance())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the broadcast Intent for AlarmReceiver with the routine written by Java serialization
     * as a byte array under EXTRA_ROUTINE, so Routine must be Serializable. If writing fails, the
     * stack trace is printed and the intent is returned without the extra.
     */
    private static Intent convertRoutineToByteArray(Context context, Routine routine) {

        Intent intent = new Intent(context, AlarmReceiver.class);

        // Pasar el recordatorio
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(routine);
            out.flush();

            intent.putExtra(RoutinesActivity.EXTRA_ROUTINE, bos.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
                ex.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * Moves the given calendar one day ahead and resets it to startHour:startMinute with zero
     * seconds. It changes the argument in place and returns that same object.
     */
    private static Calendar increaseCalendarDay(Calendar calendar, int startHour, int startMinute) {
        calendar.add(Calendar.DATE, 1);

        calendar.set(Calendar.HOUR_OF_DAY, startHour); // Hora y minutos del rango
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);

        return calendar;
    }

    /**
     * Logs the routine's first category title, the date as day-of-month and time, and the current
     * requestCode, then returns the formatted date. printDateEnd and printDateStart do the same
     * with the tags L and F. getCategoriesRoutine must hold at least one entry.
     */
    private static String printDate(long dateInMillis, Routine routine) {
        DateFormat dateFormat = new SimpleDateFormat("dd HH:mm");

        Date date = new Date(dateInMillis);
        Log.v("DATE PUSH", "N :" + routine.getCategoriesRoutine().get(0).getTitle() + " -> " + dateFormat.format(date) + " / " + requestCode);

        return dateFormat.format(date);
    }

    private static String printDateEnd(long dateInMillis, Routine routine) {
        DateFormat dateFormat = new SimpleDateFormat("dd HH:mm");

        Date date = new Date(dateInMillis);
        Log.v("DATE PUSH", "L :" + routine.getCategoriesRoutine().get(0).getTitle() + " -> " + dateFormat.format(date) + " / " + requestCode);

        return dateFormat.format(date);
    }

    private static String printDateStart(long dateInMillis, Routine routine) {
        DateFormat dateFormat = new SimpleDateFormat("dd HH:mm");

        Date date = new Date(dateInMillis);
        Log.v("DATE PUSH", "F :" + routine.getCategoriesRoutine().get(0).getTitle() + " -> " + dateFormat.format(date) + " / " + requestCode);

        return dateFormat.format(date);
    }

    /**
     * Because it starts with cancelAlarms, each call replaces the existing alarms rather than
     * adding to them.
     */
    public static void setAlarmOnTime(Context context) {

        cancelAlarms(context);
        // resetear conteo de alarmas lanzadas

        RemindersManager.resetRemindersLaunched();

        // Obtenemos todas las rutinas
        routines = RoutinesManager.getRoutines();

        for (Routine currentRoutine : routines) {

            // Inactive routines get no alarms, and neither do premium routines while the user is
            // not premium.
            if (!currentRoutine.isActive() || (currentRoutine.isPremium() && !SettingsManager.isPremium())) {
                continue;
            }
            // Reset for each routine, so the cap applies per routine and not across all of them.
            remindersConfigured = 0;

            ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
            PackageManager packageManager = context.getPackageManager();

            packageManager.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            int number = currentRoutine.getNumber(); // número de recordatorios al día

            // getStartDate must be "HH:mm"; a value without a colon or with non-digits throws
            // here.
            int startHour = Integer.parseInt(currentRoutine.getStartDate().split(":")[0]);
            int startMinute = Integer.parseInt(currentRoutine.getStartDate().split(":")[1]);

            // Today's date at the start time. If that moment is already past, setFirstReminder
            // skips today.
            Calendar calendarStart = Calendar.getInstance(); // obtenemos la fecha de inicio
            calendarStart.set(Calendar.HOUR_OF_DAY, startHour); // Hora y minutos del rango
            calendarStart.set(Calendar.MINUTE, startMinute);
            calendarStart.set(Calendar.SECOND, 0);

            long startDate = calendarStart.getTimeInMillis(); // Obtenemos fecha de inicio en milisegundos
            long limitDate;

            // With one reminder a day or no end date, the else branch sets one reminder a day. A
            // count of 0 or below with an end date matches neither inner branch and schedules
            // nothing.
            if (number != 1 && !currentRoutine.getEndDate().isEmpty()) { // Solo lo terminamos si tiene más de una alarma al día

                Calendar calendarEnd = Calendar.getInstance();

                int endHour = Integer.parseInt(currentRoutine.getEndDate().split(":")[0]);
                int endMinute = Integer.parseInt(currentRoutine.getEndDate().split(":")[1]);

                calendarEnd.set(Calendar.HOUR_OF_DAY, endHour); // Hora y minutos del rango
                calendarEnd.set(Calendar.MINUTE, endMinute);
                calendarEnd.set(Calendar.SECOND, 0);

                // Two a day: one at the start and one at the end, each on its own next enabled
                // day, over 20 iterations.
                if (number == 2) { // Si hay dos recordatorios sólo tenemos que controlar que comienze por el primero

                    for (int i = 0; i < REMINDERS_CONFIGURED_MAX; i++) {

                        setFirstReminder(calendarStart, context, currentRoutine);
                        setLastReminder(calendarEnd, context, currentRoutine);

                        // setFirstReminder and setLastReminder have already moved both calendars
                        // to enabled days, so each step advances from there.
                        calendarStart = increaseCalendarDay(calendarStart, startHour, startMinute);
                        calendarEnd = increaseCalendarDay(calendarEnd, endHour, endMinute);

                    }
                } else if (number > 2) { // Si hay varios recordatorios añadimos los intermedios

                    // Miramos si hay fecha límite
                    if (startHour <= endHour && (startHour != endHour || startMinute <= endMinute)) { // Si la fecha de inicio es anterior a la de fin de rutina
                        // Reached when the end is not before the start on the clock. The else
                        // branch moves an earlier end to tomorrow, so 22:00 to 02:00 spans 4
                        // hours.
                        limitDate = calendarEnd.getTimeInMillis(); // Obtenemos fecha de fin en milisegundos

                    } else {
                        calendarEnd = increaseCalendarDay(calendarEnd, endHour, endMinute);
                        limitDate = calendarEnd.getTimeInMillis(); // Obtenemos fecha de fin en milisegundos

                    }

                    // Gap between reminders, computed once from today's start and limit and reused
                    // on every day. Example: 09:00 to 21:00 with number 4 gives 12 h / 3 = 4 h, so
                    // reminders fall at 09:00, 13:00, 17:00 and 21:00.
                    long diff = (limitDate - startDate) / (number - 1); // milisegundos entre recordatorios
                    for (int i = 0; i < REMINDERS_CONFIGURED_MAX; i++) { // establecer intervalos de x días sin sobrepasar REMINDERS_CONFIGURED_MAX

                        // Jumps to the next enabled day before the cap check; setFirstReminder
                        // below then finds this day already enabled and leaves it.
                        long auxInitDate = checkDayReminder(currentRoutine, calendarStart.getTimeInMillis());

                        calendarStart.setTimeInMillis(auxInitDate);

                        // Hora Inicial
                        remindersConfigured++;

                        // The cap is checked only before a day's first reminder, so a day is never
                        // cut short. With number 4, days one to five bring the count to 20, and
                        // day six stops at 21.
                        if (remindersConfigured > REMINDERS_CONFIGURED_MAX) {
                            break;
                        }

                        setFirstReminder(calendarStart, context, currentRoutine);

                        for (int j = 1; j < number; j++) {
                            remindersConfigured++;

                            // j runs from 1 to number-1, so the last reminder lands on the limit,
                            // give or take the milliseconds lost to integer division.
                            long timeLong = auxInitDate + (diff * j);

                            // Past slots still count toward remindersConfigured but get no alarm
                            // and no request code.
                            if (checkLaterTime(timeLong)) {

                                // Establecer recordatorios desde el inicio
                                requestCode++;
                                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                final Intent intent = convertRoutineToByteArray(context, currentRoutine);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                printDate(timeLong, currentRoutine);

                                // From API 23 (M), setExactAndAllowWhileIdle lets the alarm fire
                                // during Doze; earlier versions use setExact.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLong, pendingIntent);
                                } else {
                                    am.setExact(AlarmManager.RTC_WAKEUP, timeLong, pendingIntent);
                                }

                                // Appended in the same order to both lists so they stay parallel
                                // for cancelAlarms.
                                alarmsManager.add(am);
                                pendingIntents.add(pendingIntent);
                            }
                        }

                        calendarStart = increaseCalendarDay(calendarStart, startHour, startMinute);
                    }

                }
            } else { // Una vez al día no hay hora final

                // One reminder a day at the start time, on 20 enabled days, including today if it
                // is not yet past.
                for (int i = 0; i < REMINDERS_CONFIGURED_MAX; i++) {
                    setFirstReminder(calendarStart, context, currentRoutine);

                    calendarStart = increaseCalendarDay(calendarStart, startHour, startMinute);

                }
            }
        }
    }

    /**
     * Moves calendarStart to the first enabled day on or after its date and sets one alarm there
     * if that moment is still ahead. The caller's calendar is changed in place, and the day loops
     * in setAlarmOnTime depend on that.
     */
    public static void setFirstReminder(Calendar calendarStart, Context context, Routine currentRoutine) {

        long initDate = checkDayReminder(currentRoutine, calendarStart.getTimeInMillis());

        calendarStart.setTimeInMillis(initDate);

        if (checkLaterTime(initDate)) {
            // Establecer recordatorio de inicio
            requestCode++;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = convertRoutineToByteArray(context, currentRoutine);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, initDate, pendingIntent);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, initDate, pendingIntent);
            }

            // Logged after scheduling, with the requestCode this alarm just used.
            printDateStart(initDate, currentRoutine);

            alarmsManager.add(am);
            pendingIntents.add(pendingIntent);

        }
    }

    /**
     * The calendar passed in is the end-time calendar, and it is moved to the next enabled
     * weekday. An end before the start falls on the day after; the alarm is set only if that time
     * is still in the future. The end time is read from the routine, so it needs a non-empty
     * "HH:mm" end date.
     */
    public static void setLastReminder(Calendar calendar, Context context, Routine currentRoutine) {

        // The start time is parsed only to tell whether the end falls on the next day.
        int startHour = Integer.parseInt(currentRoutine.getStartDate().split(":")[0]);
        int startMinute = Integer.parseInt(currentRoutine.getStartDate().split(":")[1]);

        int endHour = Integer.parseInt(currentRoutine.getEndDate().split(":")[0]);
        int endMinute = Integer.parseInt(currentRoutine.getEndDate().split(":")[1]);

        long endDateLong = checkDayReminder(currentRoutine, calendar.getTimeInMillis());

        // Written back to the caller's calendar, so its next increaseCalendarDay starts from this
        // enabled day. For example, start 22:00 and end 06:00 on a Monday gives an alarm on
        // Tuesday at 06:00.
        calendar.setTimeInMillis(endDateLong);

        // A copy, so the caller's day loop is not moved on a second day.
        Calendar calendarEnd = (Calendar) calendar.clone();
        if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) { // Si la fecha final es menor a la inicial, sumamos un día al final
            calendarEnd.add(Calendar.DATE, 1);
        }
        endDateLong = calendarEnd.getTimeInMillis();
        if (!checkLaterTime(endDateLong)) {
            return;
        }

        // Establecer recordatorio final
        requestCode++;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = convertRoutineToByteArray(context, currentRoutine);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endDateLong, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, endDateLong, pendingIntent);
        }

        printDateEnd(endDateLong, currentRoutine);

        alarmsManager.add(am);
        pendingIntents.add(pendingIntent);

    }

}
