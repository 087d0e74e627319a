/*
 * Robolectric test of the push service. A new token must be stored in the default shared
 * preferences. A message with a body must be posted with that body as its text and as its quote
 * extra. A data message must be posted with mp_title as title and mp_message as text, and its
 * quote field must appear on home after the notification is tapped.
 */
package com.velmerel;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.velmerel.fcm.FcmListenerService;
import com.velmerel.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.velmerel.RemindSteps.app;
import static com.velmerel.RemindSteps.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message handed to the service, its notification tapped; a new token kept. */
@RunWith(RobolectricTestRunner.class)
public class RemindPushTest {

    @Test
    public void pushMessagesPostNotificationsThatOpenHomeWithTheirQuote() {
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        // Only that some default preference holds the token is checked, whatever its key.
        service.onNewToken("token-42");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getAll().containsValue("token-42"));

        // The first message has a body and a null data map, and its whole text, author part
        // included, is expected both in the notification and in the extra.
        service.onMessageReceived(new RemoteMessage("A quote sent as the body @ Body Author", null));
        Notification body = notifications().getAllNotifications().get(0);
        assertEquals("A quote sent as the body @ Body Author", shadowOf(body).getContentText().toString());
        assertEquals("A quote sent as the body @ Body Author",
                shadowOf(body.contentIntent).getSavedIntent().getStringExtra(Constants.EXTRA_NOTIFICATION_MESSAGE));

        Map<String, String> data = new HashMap<>();
        data.put("mp_title", "Morning push");
        data.put("mp_message", "Your quote of the day");
        data.put("quote", "Small steps still move you forward @ Data Author");
        service.onMessageReceived(new RemoteMessage(null, data));
        // The body notification is still posted, so the data one is found by its title.
        Notification pushed = notifications().getAllNotifications().stream()
                .filter(n -> "Morning push".equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
        assertEquals("Your quote of the day", shadowOf(pushed).getContentText().toString());

        Intent open = shadowOf(pushed.contentIntent).getSavedIntent();
        // " @ " is dropped from the expected home text, and shows ignores whitespace, so quote and
        // author run together.
        assertTrue(RemindSteps.shows(RemindSteps.start(open), "Small steps still move you forwardData Author"));
    }
}
