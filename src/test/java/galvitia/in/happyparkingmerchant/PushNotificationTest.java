/*
 * Checks that a message delivered to the app's messaging service is posted as exactly one
 * notification that carries the message's title and body.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotificationTest extends BackendTestSupport {

    @Test
    public void deliveredMessageIsPostedAsNotification() throws Exception {
        // The intent uses the Firebase messaging action and is limited to this app's package.
        // resolveService therefore finds whichever service the manifest registers for it, and the
        // test names no class.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("title", "New booking").putExtra("body", "T2004 asks for a slot");
        String service = app.getPackageManager().resolveService(message, 0).serviceInfo.name;
        // create() and then startCommand(0, 1) run the resolved service with the message as its
        // start intent, using flags 0 and start id 1.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New booking", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("T2004 asks for a slot", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
