/*
 * Keeps home-screen quote widgets refreshing on a timer. prepareWidgetUpdateAlarm schedules a
 * repeating wake-up alarm that fires this receiver at once and then at the interval from
 * WidgetManager. updateAlarm cancels and re-creates that alarm, and onReceive forwards each firing
 * as an APPWIDGET_UPDATE broadcast to QuotesWidget.
 */
package com.velmerel.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velmerel.Quotes;
import com.velmerel.managers.WidgetManager;
import com.velmerel.view.widget.QuotesWidget;

public class WidgetReceiver extends BroadcastReceiver {
    /**
     * The interval string must parse as a decimal integer of milliseconds, e.g. "3600000" gives
     * hourly updates; non-numeric text throws NumberFormatException.
     */
    public static void prepareWidgetUpdateAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, WidgetReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                Integer.parseInt(WidgetManager.getWidgetTime()),
                pendingIntent
        );
    }

    public static void updateAlarm(Context context) {
        Intent i = new Intent(context, WidgetReceiver.class);
        // An intent for the same component with request code 0 matches the alarm's PendingIntent,
        // so cancel removes the earlier schedule before the new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        prepareWidgetUpdateAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent widgetIntent = new Intent(context, QuotesWidget.class);
        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        Quotes myApplication = (Quotes) context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(myApplication);
        ComponentName quotesWidget = new ComponentName(myApplication, QuotesWidget.class);
        // The update carries the ID of every placed widget, so QuotesWidget refreshes all of them.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(quotesWidget);
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(widgetIntent);
    }
}
