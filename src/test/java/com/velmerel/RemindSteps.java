package com.velmerel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.receivers.AlarmReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the reminder tests: screens are started as Android would and kept with their
 * controllers, so that leaving one runs its onPause. Only the main looper's due tasks are run
 * (home's animations would make every timed idle long).
 */
final class RemindSteps {

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity start(Intent intent) {
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.put(screen.get(), screen);
            idle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a view; returns the screen it started, or the same screen. */
    static Activity tap(Activity activity, View view) {
        view.performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? activity : start(next);
    }

    static Activity tap(Activity activity, int id) {
        return tap(activity, activity.findViewById(id));
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The child screen goes away (onPause first) and its caller gets its result. */
    static void back(Activity child, Activity caller) {
        ActivityController<? extends Activity> screen = screens.remove(child);
        screen.pause();
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        screen.stop().destroy();
        idle();
    }

    /** Every screen still open goes to the background, as when the user leaves the app. */
    static void leaveApp() {
        for (ActivityController<? extends Activity> screen : screens.values()) {
            screen.pause().stop();
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * A later run of the app (onboarding done, its routine stored), from the launcher to home,
     * battery prompt declined; then the More screen.
     */
    static Activity more(boolean paid) {
        screens.clear();
        if (paid) {
            PaidBilling.install();
        }
        SettingsManager.setFirstTimeApp(false);
        SettingsManager.setFirstTime(false);
        if (RoutinesManager.getRoutines().isEmpty()) {
            RoutinesManager.createDefaultRoutines();
        }
        Activity home = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return tap(home, R.id.cardProfile);
    }

    /**
     * Robolectric keeps static state between tests: the process lifecycle is brought back to a
     * new process's (no screen started, app in the background).
     */
    static void freshProcess() {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        try {
            for (String counter : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
                field.setAccessible(true);
                field.set(owner, counter.endsWith("Sent") ? (Object) true : (Object) 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    /** The manifest's providers, then the launcher and the screens it starts. */
    static Activity launch() {
        freshProcess();
        Activity screen = start(AppStart.launcher());
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = start(next);
        }
        return screen;
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Whether a screen shows a text (line breaks and spaces aside). */
    static boolean shows(Activity screen, String text) {
        String shown = String.join("", AppStart.texts(screen));
        return shown.replaceAll("\\s", "").contains(text.replaceAll("\\s", ""));
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled reminders of one routine (the routine each alarm's intent carries). */
    static List<ScheduledAlarm> alarmsOf(Routine routine) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Routine carried = new AlarmReceiver().getRoutineFromByteArray(shadowOf(alarm.operation).getSavedIntent());
            if (carried != null && carried.getRoutineId().equals(routine.getRoutineId())) {
                found.add(alarm);
            }
        }
        return found;
    }
}
