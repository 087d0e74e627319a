/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens QuotesHomeActivity with the quote text as an extra. It also stores every refreshed push
 * token in SettingsManager. onMessageReceived picks the text: a non-empty notification body is
 * used for both the message and the quote. Otherwise the data keys mp_message and quote are used,
 * each falling back to a string resource; the title always comes from mp_title or the app name.
 * showNotification then ensures the channel exists, builds the notification, logs an analytics
 * event and posts it under a time-based id.
 */
package com.velmerel.fcm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.utils.Constants;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FcmListenerService extends FirebaseMessagingService {

    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel_fcm";

    /**
     * Builds the id from day of month, hour, minute and second, which fits in an int (at most
     * 31235959). For example, day 5 at 14:07:09 gives "05140709", which parses to 5140709. Two
     * notifications in the same second share an id, so the later one replaces the earlier, and ids
     * repeat from month to month.
     */
    public static int createID(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        return Integer.parseInt(dateFormat.format(new Date()));
    }

    private void showNotification(String title, String message, String quote) {
        // Both null and empty titles fall back to the app name.
        if (title == null || title.isEmpty()){
            title = getString(R.string.app_name);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, QuotesHomeActivity.class);
        intent.putExtra(Constants.EXTRA_NOTIFICATION_MESSAGE, quote);
        // SINGLE_TOP with CLEAR_TOP reuses a home activity already on top, which then gets the
        // extra through onNewIntent, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The cast truncates the millisecond clock to its low 32 bits, giving each notification
        // its own request code so that FLAG_UPDATE_CURRENT does not overwrite the extras of an
        // earlier pending notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from API 26. Creating a channel whose id already exists keeps the
        // user's existing settings for it, so this can run on every message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications FCM", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            long[] vibrationPattern = { 0, 1000, 500, 1000 };
            channel.setVibrationPattern(vibrationPattern);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_notification)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        // The event is logged when the notification is shown, with the displayed message as its
        // value.
        MixpanelManager.registerActionMixpanel("Launch from notification", message, null, null, null);
        notificationManager.notify(createID(), notificationBuilder.build());
    }

    /**
     * Takes the raw data map from RemoteMessage; the value is converted with toString, and the
     * default push string is used when the key is absent.
     */
    public String getMessage(Map data) {
        if (data.containsKey("mp_message")) {
            return data.get("mp_message").toString();
        }
        return getString(R.string.default_push);
    }

    public String getQuote(Map data) {
        if (data.containsKey("quote")) {
            return data.get("quote").toString();
        }
        return getString(R.string.default_push);
    }

    public String getTitle(Map data) {
        if (data.containsKey("mp_title")) {
            return data.get("mp_title").toString();
        }
        return getString(R.string.app_name);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Title still comes from the data map even when the notification payload supplies the
        // body.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getBody().isEmpty()) {
            showNotification(getTitle(remoteMessage.getData()), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getBody());
        } else {
            showNotification(getTitle(remoteMessage.getData()), getMessage(remoteMessage.getData()), getQuote(remoteMessage.getData()));
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Log.v("PUSHTOKEN", token);
        Log.v("PUSHTOKEN", token);
        SettingsManager.setPushToken(token);
    }
}
