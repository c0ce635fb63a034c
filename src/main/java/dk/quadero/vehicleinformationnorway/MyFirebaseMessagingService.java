/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * notification that opens BilInfoActivity. Messages without that payload are ignored. The title
 * and body pass from onMessageReceived to sendNotification, which supplies a default title and
 * ensures the channel exists before posting.
 */
package dk.quadero.vehicleinformationnorway;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "FCM Service";
    /**
     * The builder and the channel created for Android 8 and later must share this id, or the
     * notification has no channel to post on.
     */
    private static final String CHANNEL_ID = "BilInfo";

    @Override public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            // A missing body or title counts as empty.
            sendNotification(Objects.toString(remoteMessage.getNotification().getBody(), ""), Objects.toString(remoteMessage.getNotification().getTitle(), ""));
        }
    }

    private void sendNotification(String messageBody, String messageTitel)
    {
        // An empty title, including a missing one, becomes "Bil Info".
        if (messageTitel.equals(""))
        {
            messageTitel = "Bil Info";
        }
        Intent intent = new Intent(this, BilInfoActivity.class);
        // If BilInfoActivity is already in the task, the activities above it are closed rather
        // than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_noty_drive).setContentTitle(messageTitel).setContentText(messageBody).setAutoCancel(true).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is only shown on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists with this id has no effect, so repeating the
            // call for each message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Bil Info", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
