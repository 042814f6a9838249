/*
 * Tests that a push data message handled by FireBaseMessagingService posts one notification whose
 * text is the message's text, and that the tests expect the data key to depend on the device
 * language: "text" under the German locale and "texten" otherwise. Both tests go through deliver,
 * which prepares the app, calls onMessageReceived directly on a service built by Robolectric, and
 * checks what every such notification shares. deliver then returns the notification so each test
 * can check its own text.
 */
package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wap.desireapps.com.whatsappprofilbilder.Helper.FireBaseMessagingService;

/** A data message posts a notification on channel "WAP" that opens the splash. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Notification deliver(String key, String text) {
        Host.newProcess();
        Host.install();
        Host.launch(new Intent(Host.app(), Splashscreen.class));
        // The service is built and created but never bound, and onMessageReceived is called on it
        // directly, in place of an incoming data message.
        Robolectric.buildService(FireBaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData(key, text).build());
        NotificationManager manager = Host.app().getSystemService(NotificationManager.class);
        // Exactly one notification must be posted; none or a second one fails here, before the
        // channel and intent checks run.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel must also be registered with the manager, not only named on the
        // notification, because from Android 8 on a notification on an unregistered channel is not
        // shown.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("WAP", notification.getChannelId());
        // getSavedIntent reads the Intent that Robolectric stored in the PendingIntent, so the
        // target activity can be checked without sending the intent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splashscreen.class.getName(), opens.getComponent().getClassName());
        return notification;
    }

    /**
     * The "de" qualifier runs this test under a German locale, so here the text is expected under
     * the key "text".
     */
    @Test
    @Config(qualifiers = "de")
    public void pushNotificationGerman() {
        Notification notification = deliver("text", "Neue Bilder sind da");
        assertEquals("Neue Bilder sind da", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void pushNotificationOtherLanguages() {
        // With no locale qualifier Robolectric's default English configuration applies, and here
        // the text is expected under the key "texten".
        Notification notification = deliver("texten", "New pictures");
        assertEquals("New pictures", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
    }
}
