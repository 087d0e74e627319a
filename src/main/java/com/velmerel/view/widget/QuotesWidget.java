package com.velmerel.view.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.PastQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.model.Quote;
import com.velmerel.receivers.WidgetReceiver;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * The home-screen widget: a quote of the feed's selection (the selected category, or one category
 * of the own mix). Each APPWIDGET_UPDATE (from Android, from WidgetReceiver's alarm or from home)
 * shows a new one; a tap opens home with that quote first ("widget_message").
 */
public class QuotesWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * The first widget placed starts the refresh alarm at the interval chosen in
     * WidgetConfigurationActivity.
     */
    @Override
    public void onEnabled(Context context) {
        WidgetReceiver.prepareWidgetUpdateAlarm(context);
    }

    /**
     * The last widget removed stops the alarm (the same PendingIntent as WidgetReceiver's).
     */
    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetReceiver.class), 0));
    }

    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String line = getWidgetQuote(context);
        Quote quote = QuotesManager.getQuote(0, line, true);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quotes);
        views.setTextViewText(R.id.txtWidgetQuote, quote.getText());
        if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
            views.setTextViewText(R.id.txtWidgetAuthor, quote.getAuthor());
            views.setViewVisibility(R.id.txtWidgetAuthor, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.txtWidgetAuthor, View.GONE);
        }

        Intent intent = new Intent(context, QuotesHomeActivity.class);
        intent.putExtra("widget_message", line);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // One request code per widget, so each keeps its own quote.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.linearWidget, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A random unread quote (read history as QuotesManager handles it), muted words left out, of
     * one category of the selection; the general file when that gives nothing.
     */
    private static String getWidgetQuote(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        for (Category category : CategoryManager.getCategoriesOwnMix()) {
            ids.add(category.getId());
        }
        if (ids.isEmpty()) {
            ids.add(CategoryManager.getCategorySelected());
        }
        Random random = new Random();
        String id = ids.get(random.nextInt(ids.size()));

        ArrayList<String> quotes = new ArrayList<>();
        if (id.contains(context.getString(R.string.favorites_category))) {
            quotes.addAll(FavoritesManager.getFavorites());
        } else if (id.equals(context.getString(R.string.my_own_category_id))) {
            quotes.addAll(OwnQuotesManager.getOwnQuotes());
        } else if (id.equals(context.getString(R.string.past_quotes_category_id))) {
            quotes.addAll(PastQuotesManager.getPastQuotes());
        } else if (id.startsWith("collection_")) {
            Collection collection = CollectionsManager.getCollectionByName(id.split("collection_")[1]);
            if (collection != null) {
                quotes.addAll(collection.getQuotes());
            }
        } else {
            int raw = context.getResources().getIdentifier(id, "raw", context.getPackageName());
            // In an own mix a collection is named by its id, as QuotesManager reads it.
            Collection collection = raw == 0 ? CollectionsManager.getCollectionById(id) : null;
            if (collection != null) {
                quotes.addAll(collection.getQuotes());
            } else {
                quotes = QuotesManager.addQuotesFromFile(context, raw, quotes);
            }
        }
        quotes = QuotesManager.removeReadQuotes(QuotesManager.removeMutedQuotes(quotes));
        if (quotes.isEmpty()) {
            quotes = QuotesManager.addQuotesFromFile(context, 0, new ArrayList<>());
        }
        if (quotes.isEmpty()) {
            return "";
        }
        return quotes.get(random.nextInt(quotes.size()));
    }
}
