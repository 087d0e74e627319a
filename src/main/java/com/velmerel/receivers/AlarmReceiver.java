/*
 * Turns a scheduled reminder broadcast into a status-bar notification. onReceive deserializes the
 * Routine carried in the intent. When the app is in the background, manageNotification either
 * posts a quote for an active routine or, when no routine arrived and none are stored, posts a
 * prompt to open the app. A quote is found in three steps: getCategoryRoutine picks one of the
 * routine's categories, loadQuotes fills quotesList from favorites, own quotes, a collection,
 * selected tags or a raw file, and getRandomQuote takes the entry at a stored rotating position.
 * The randomCollection field carries the chosen collection id from category selection to loading,
 * and every broadcast advances a counter that reschedules the alarms once it reaches five.
 */
package com.velmerel.receivers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velmerel.Quotes;
import com.velmerel.jokes.R;
import com.velmerel.managers.CollectionsManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.OwnQuotesManager;
import com.velmerel.managers.PastQuotesManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.RemindersManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.TagsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Quote;
import com.velmerel.model.Routine;
import com.velmerel.utils.Constants;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.reminders.RemindersUtils;
import com.velmerel.view.splash.SplashScreenActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Holds state for a single broadcast: the routine from the current intent and the quotes loaded
 * for it, so its methods rely on the order onReceive drives them in.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Pseudo resource IDs that getCategoryRoutine returns in place of a raw file ID; loadQuotes
     * checks for them before treating the value as a raw resource, so they select favorites, own
     * quotes or the collection named in randomCollection.
     */
    private static final int FAVORITES_RESOURCE_ID = 100;
    private static final int MY_OWN_RESOURCE_ID = 101;
    private static final int MY_COLLECTION_ID = 102;

    /**
     * Intent extra key holding the serialized Routine byte array that getRoutineFromByteArray
     * reads.
     */
    public static final String EXTRA_ROUTINE = "extra_routine";

    /**
     * Assigned from the intent at the start of each onReceive; the notification methods read its
     * sound and categories, so they must not run before it is set.
     */
    private Routine routine;

    /**
     * Replaced wholesale by each loadQuotes call and read by getRandomQuote right after.
     */
    private ArrayList<String> quotesList = new ArrayList<>();

    /**
     * Builds a notification ID from day of month, hour, minute and second, e.g. the 7th at
     * 14:05:09 gives "07140509" and so 7140509; the largest value, 31235959, fits in an int. Two
     * notifications posted in the same second get the same ID, so the later one replaces the
     * earlier.
     */
    public static int createID() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("ddHHmmss", java.util.Locale.US);
        String date = df.format(Calendar.getInstance().getTime());

        return Integer.parseInt(date);
    }

    /**
     * Posts a generic reminder that opens the splash screen; used when the broadcast carried no
     * routine and no routines are stored.
     */
    private void generateOpenApp(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra(Constants.EXTRA_NOTIFICATION_MESSAGE, context.getString(R.string.tap_more_reminders));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time as request code gives each PendingIntent its own identity, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still on
        // screen.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Shares the "system_default" channel id with quote notifications whose routine sound
            // is system_default; creating a channel that already exists keeps its existing sound
            // settings.
            NotificationChannel mChannel = new NotificationChannel("system_default", "My Notifications", importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(false);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            if (soundUri != null) {
                mChannel.setSound(soundUri, att);
            } else {
                mChannel.setSound(null, null);
            }
            mNotificationManager.createNotificationChannel(mChannel);
        }

        String applicationName = context.getResources().getString(R.string.app_name);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "system_default")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(applicationName)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.tap_more_reminders)))
                .setContentText(context.getString(R.string.tap_more_reminders));

        // DEFAULT_SOUND makes pre-Oreo devices play the default notification sound; from Oreo on
        // the channel's sound governs instead.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mNotificationManager.notify(createID(), mBuilder.build());
    }

    /**
     * quote is the text shown, which may be shortened; read_quote is the full stored string,
     * recorded in past quotes and passed on to QuotesHomeActivity.
     */
    private void generateQuoteNotification(Context context, String quote, String read_quote) {
        PastQuotesManager.addPastQuote(read_quote);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, QuotesHomeActivity.class);
        intent.putExtra(Constants.EXTRA_NOTIFICATION_MESSAGE, read_quote);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = null;
        if (!routine.getSound().equals("no_sound")) {
            if (routine.getSound().equals("system_default"))
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            else
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + routine.getSound());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the sound name, so each sound gets its own channel; a channel's
            // sound cannot be changed once created, so one shared id would keep whichever sound
            // was set first.
            NotificationChannel mChannel = new NotificationChannel(routine.getSound(), "My Notifications", importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(false);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            if (soundUri != null) {
                mChannel.setSound(soundUri, att);
            } else {
                mChannel.setSound(null, null);
            }
            mNotificationManager.createNotificationChannel(mChannel);
        }

        String applicationName = context.getResources().getString(R.string.app_name);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, routine.getSound())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(applicationName)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(quote))
                .setContentText(quote);

        // Overrides the default sound set above for pre-Oreo devices so it matches the routine:
        // silent, the system default, or the raw file.
        if (soundUri == null) {
            mBuilder.setSound(null);
        } else if (routine.getSound().equals("system_default")) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            mBuilder.setSound(soundUri);
        }

        mNotificationManager.notify(createID(), mBuilder.build());
    }

    /**
     * Get a random resource ID from routine's categories
     */
    private int getCategoryRoutine(Context context, Routine routine) {

        // A routine with no categories falls back to the language's main quotes file, named
        // "quotes" plus the language suffix.
        ArrayList<Category> categoriesRoutine = routine.getCategoriesRoutine();
        if (categoriesRoutine.isEmpty()) {
            return context.getResources().getIdentifier("quotes" + SettingsManager.getLanguageFiles(), "raw", context.getPackageName());
        }

        int min = 0;
        int max = categoriesRoutine.size() - 1;
        Random r = new Random();
        // The index runs from 0 to size-1, e.g. 3 categories give 0, 1 or 2.
        int randomCategory = r.nextInt(max - min + 1) + min;

        // Favorites and own quotes are chosen only when they have entries; otherwise control falls
        // through to the retry below. A collection id is chosen when that collection has quotes,
        // storing it in randomCollection; any other id is looked up as a raw resource name,
        // yielding 0 if none exists.
        if (categoriesRoutine.get(randomCategory).getId().equals("favorites_es") || categoriesRoutine.get(randomCategory).getId().equals("favorites")) {
            if (FavoritesManager.getFavorites().size() > 0)
                return FAVORITES_RESOURCE_ID;
        } else if (categoriesRoutine.get(randomCategory).getId().equals("my_affirmations")) {
            if (OwnQuotesManager.getOwnQuotes().size() > 0)
                return MY_OWN_RESOURCE_ID;
        } else {
            if (CollectionsManager.getCollectionById(categoriesRoutine.get(randomCategory).getId()) != null
                    && CollectionsManager.getCollectionById(categoriesRoutine.get(randomCategory).getId()).getQuotes().size() > 0) {
                randomCollection = categoriesRoutine.get(randomCategory).getId();
                return MY_COLLECTION_ID;
            }
            return context.getResources().getIdentifier(categoriesRoutine.get(randomCategory).getId(), "raw", context.getPackageName());
        }

        // When the only category is unusable, the main quotes file is used.
        if (categoriesRoutine.size() == 1) {
            return context.getResources().getIdentifier("quotes" + SettingsManager.getLanguageFiles(), "raw", context.getPackageName());
        }

        // Drops the empty favorites or own-quotes category from the list and picks again. This
        // second pick goes straight to a raw-resource lookup, so a name with no raw file returns
        // 0, which manageNotification replaces with the default category.
        categoriesRoutine.remove(randomCategory);

        min = 0;
        max = categoriesRoutine.size() - 1;
        r = new Random();
        randomCategory = r.nextInt(max - min + 1) + min;

        return context.getResources().getIdentifier(categoriesRoutine.get(randomCategory).getId(), "raw", context.getPackageName());
    }

    /**
     * Collection id chosen by getCategoryRoutine when it returns MY_COLLECTION_ID; loadQuotes
     * reads it to fetch that collection's quotes.
     */
    private String randomCollection = null;

    private String getRandomQuote(Context context, int resourceRawId) {
        loadQuotes(context, resourceRawId);

        // An empty result, e.g. when every quote in the file was already read or muted, falls back
        // to the main quotes file.
        if (quotesList.isEmpty())
            loadQuotes(context, context.getResources().getIdentifier("quotes" + SettingsManager.getLanguageFiles(), "raw", context.getPackageName()));

        // Quotes are taken in order rather than at random: a stored position walks through the
        // list and wraps to 0, e.g. with 10 quotes a stored 10 becomes 0, returns the first quote
        // and stores 1.
        int reminderPosition = QuotesManager.getQuoteReminderPosition();

        if (reminderPosition >= quotesList.size()) {
            reminderPosition = 0;
        }

        String quote = quotesList.get(reminderPosition);

        reminderPosition++;
        QuotesManager.setQuoteReminderPosition(reminderPosition);

        // Marking the quote as read runs on its own thread, off the broadcast's thread; later
        // raw-file and tag loads drop read quotes.
        new Thread(() -> QuotesManager.addReadQuote(quote)).start();

        return quote;
    }

    private void loadQuotes(Context context, int resourceRawId) {
        quotesList = new ArrayList<>();

        boolean isMuted = true;

        // Favorites, own quotes and a collection are copied whole with isMuted false, so their
        // read and muted quotes stay in; only the raw-file and tag paths drop read quotes and then
        // muted ones.
        if (resourceRawId == FAVORITES_RESOURCE_ID && !FavoritesManager.getFavorites().isEmpty()) {
            quotesList.addAll(FavoritesManager.getFavorites());
            isMuted = false;
        } else if (resourceRawId == MY_OWN_RESOURCE_ID && !OwnQuotesManager.getOwnQuotes().isEmpty()) {
            quotesList.addAll(OwnQuotesManager.getOwnQuotes());
            isMuted = false;
        } else if (resourceRawId == MY_COLLECTION_ID && randomCollection != null && !CollectionsManager.getCollectionById(randomCollection).getQuotes().isEmpty()) {
            quotesList.addAll(CollectionsManager.getCollectionById(randomCollection).getQuotes());
            isMuted = false;
        } else {
            // Selected tags replace the main quotes file only when that file was picked, the
            // language is not "es" and at least one tag is selected.
            if (resourceRawId == context.getResources().getIdentifier("quotes" + SettingsManager.getLanguageFiles(), "raw", context.getPackageName())
                    && !SettingsManager.getLanguage().equalsIgnoreCase("es")
                    && !TagsManager.getSelectedTags(context).isEmpty()) {
                //tags selected
                quotesList.addAll(TagsManager.getQuotesFromSelectedTags(context));
                quotesList = QuotesManager.removeReadQuotes(quotesList);
            } else {
                quotesList = QuotesManager.addQuotesFromFile(context, resourceRawId, quotesList);
                quotesList = QuotesManager.removeReadQuotesAndSort(quotesList);
            }
        }
        if (isMuted)
            quotesList = QuotesManager.removeMutedQuotes(quotesList);
    }

    /**
     * With a routine present, only an active one produces a notification; with none, the open-app
     * prompt appears only when no routines are stored at all.
     */
    private void manageNotification(Context context) {
        if (routine != null) {
            if (routine.isActive()) {
                int resourceId = getCategoryRoutine(context, routine);
                if (resourceId == 0) {
                    // A 0 resource ID means no raw file matched; the default_category string plus
                    // the language suffix names the fallback file.
                    resourceId = context.getResources().getIdentifier(context.getString(R.string.default_category) + SettingsManager.getLanguageFiles(), "raw", context.getPackageName());
                }
                String quote = getRandomQuote(context, resourceId);
                Quote read_quote = QuotesManager.getQuote(1, quote, true);
                // Premium users see the full text and others the cutReminderQuote version; the
                // untouched string is still passed along as read_quote.
                if (SettingsManager.isPremium()) {
                    generateQuoteNotification(context, read_quote.getText(), quote);
                } else {
                    generateQuoteNotification(context, QuotesManager.cutReminderQuote(read_quote.getText()), quote);
                }
            }
        } else {
            if (!RoutinesManager.getRoutines().isEmpty()) {
                return;
            }
            generateOpenApp(context);
        }
    }

    /**
     * Reads a Java-serialized Routine from the EXTRA_ROUTINE byte array. A missing extra or any
     * deserialization failure returns null, which manageNotification treats as the no-routine
     * case.
     */
    public Routine getRoutineFromByteArray(Intent intent) {
        Routine routine = null;
        if (intent.hasExtra(EXTRA_ROUTINE)) {
            ObjectInputStream objectInputStream = null;
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(intent.getByteArrayExtra(EXTRA_ROUTINE));
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                routine = (Routine) objectInputStream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream also closes the byte stream beneath it; the object
                // stream is null only when its constructor failed reading the stream header.
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return routine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.routine = getRoutineFromByteArray(intent);
        // Notifications are built only while Quotes.isInBackground is true; the launch counter
        // below advances on every broadcast either way.
        if (Quotes.isInBackground)
            manageNotification(context);

        RemindersManager.addRemindersLaunched();
        // Once five or more broadcasts have been counted, the counter is reset and
        // RemindersUtils.setAlarmOnTime reschedules the reminders.
        if (RemindersManager.getRemindersLaunched() >= 5) {
            RemindersManager.resetRemindersLaunched();
            RemindersUtils.setAlarmOnTime(context);
        }
    }

}
