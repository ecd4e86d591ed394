/*
 * Turns each incoming Firebase message into a system notification whose title and body come from
 * the message's notification payload. Tapping the notification opens MainActivity through a
 * one-shot pending intent. Any exception while building or posting is caught and printed, and no
 * notification appears. That includes a data-only message, where getNotification returns null.
 */
package galvitia.in.happyparkingmerchant.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.activities.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
        // task, so tapping the notification does not stack them under a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 10 identifies this pending intent, and FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        try {
            nBuilder
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher_foreground)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);

            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification id 0 is fixed, so each new message replaces the notification shown
            // before it.
            nManager.notify(0, nBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
