/*
 * Drives MyFirebaseMessagingService.onMessageReceived with RemoteMessages built from the Bundle
 * keys FCM uses. Robolectric's NotificationManager shadow is then read for the posted
 * notification, including its title, text, tap intent and channel.
 */
package dk.quadero.vehicleinformationnorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FCM's server is not reached: the service gets a RemoteMessage built as FCM builds one. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Without the "gcm.n.*" keys the message is data-only and carries no notification part.
     * "gcm.n.e" set to "1" marks the bundle as holding one.
     */
    private static RemoteMessage message(String title, String body, boolean notification) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "1");
        if (notification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationPayloadPostsNotificationThatOpensStartScreen() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A data-only message posts nothing.
        service.onMessageReceived(message("Nyhet", "Ny versjon ute", false));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The posted notification's tap intent opens BilInfoActivity.
        service.onMessageReceived(message("Nyhet", "Ny versjon ute", true));
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Nyhet", shadowOf(posted).getContentTitle().toString());
        assertEquals("Ny versjon ute", shadowOf(posted).getContentText().toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BilInfoActivity.class.getName(), opens.getComponent().getClassName());

        // An empty title is replaced by "Bil Info".
        service.onMessageReceived(message("", "Tekst", true));
        assertEquals("Bil Info", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle().toString());
        // Each message is posted under the same notification id, so a new one replaces the old and
        // the count stays 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // A title or body left out counts as empty, and the notification goes on a channel
        service.onMessageReceived(message(null, null, true));
        Notification untitled = shadowOf(manager).getNotification(0);
        assertEquals("Bil Info", shadowOf(untitled).getContentTitle().toString());
        assertEquals("", shadowOf(untitled).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(untitled.getChannelId()));
    }
}
