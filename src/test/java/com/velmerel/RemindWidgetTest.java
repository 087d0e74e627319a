/*
 * Robolectric test of the home-screen widget. Picking an interval in the widget settings must
 * leave exactly one alarm aimed at WidgetReceiver. A new widget must show a quote, firing that
 * alarm must fill it again, and tapping the widget must open QuotesHomeActivity showing the same
 * text. refreshAlarms keeps the scheduled alarms whose pending intent targets WidgetReceiver.
 */
package com.velmerel;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velmerel.jokes.R;
import com.velmerel.receivers.WidgetReceiver;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.widget.QuotesWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import static com.velmerel.RemindSteps.app;
import static com.velmerel.RemindSteps.idle;
import static com.velmerel.RemindSteps.more;
import static com.velmerel.RemindSteps.row;
import static com.velmerel.RemindSteps.start;
import static com.velmerel.RemindSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget, its refresh interval (More → Widgets) and its tap. */
@RunWith(RobolectricTestRunner.class)
public class RemindWidgetTest {

    private static List<ScheduledAlarm> refreshAlarms() {
        List<ScheduledAlarm> refresh = new ArrayList<>();
        for (ScheduledAlarm alarm : RemindSteps.alarms()) {
            // Other alarms can share the alarm manager, so only those whose saved intent names the
            // receiver class count.
            if (WidgetReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                refresh.add(alarm);
            }
        }
        return refresh;
    }

    @Test
    public void widgetShowsAQuoteRefreshesAtTheChosenIntervalAndOpensHome() {
        Activity settings = tap(more(false), R.id.relativeWidget);
        // Row 1 is expected to be one hour: 60 * 60 * 1000 = 3,600,000 ms between refreshes.
        tap(settings, row(settings, R.id.listTime, 1));
        List<ScheduledAlarm> refresh = refreshAlarms();
        assertEquals(1, refresh.size());
        assertEquals(60 * 60 * 1000, refresh.get(0).getIntervalMs());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(QuotesWidget.class, R.layout.widget_quotes);
        View widget = widgets.getViewFor(id);
        TextView quote = widget.findViewById(R.id.txtWidgetQuote);
        // The new widget must show a real quote, neither empty nor the "Tap for more quotes" text.
        assertFalse(quote.getText().toString().isEmpty() || quote.getText().toString().equals("Tap for more quotes"));

        // Clearing the text means a non-empty text read after the alarm can only come from the
        // refresh.
        quote.setText("");
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(refreshAlarms().get(0));
        idle();
        String shown = ((TextView) widgets.getViewFor(id).findViewById(R.id.txtWidgetQuote)).getText().toString();
        assertFalse(shown.isEmpty());

        widgets.getViewFor(id).performClick();
        idle();
        // The widget's click starts its activity through the application, so the intent is taken
        // from there and started to check that home shows the quote.
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuotesHomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(RemindSteps.shows(start(open), shown));
    }
}
