/*
 * Feeds messages straight to the Firebase messaging service and inspects the notifications
 * Robolectric records. A message with a notification payload must show its title and text and open
 * the login screen when tapped. A data message on the miguia topic must notify only when the last
 * known GPS position is within its distance field of the offer's coordinates. It must not notify
 * on another topic, must notify even with no position set when distance is absent, and must not
 * notify without a title.
 */
package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyGuiaMessagingServiceTest {

    private MyGuiaMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // setupService creates the service and runs onCreate before messages are delivered.
        service = Robolectric.setupService(MyGuiaMessagingService.class);
        notifications = (NotificationManager) TestHooks.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a data payload at fixed coordinates. Only the distance, a string in metres, varies
     * between calls.
     */
    private static Map<String, String> offer(String distance) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Oferta");
        data.put("description", "2x1 en cócteles");
        data.put("latitude", "41.3846492");
        data.put("longitude", "2.1701202");
        data.put("distance", distance);
        return data;
    }

    /**
     * Grants location permission, enables GPS and sets a last known fix 5 m accurate at the given
     * point.
     */
    private void beAt(double latitude, double longitude) {
        shadowOf(TestHooks.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) TestHooks.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void notificationMessageShowsANotificationThatOpensLogin() {
        // The data map is empty, so only the notification part can produce output.
        service.onMessageReceived(new RemoteMessage("1234", new HashMap<String, String>(),
                new RemoteMessage.Notification("Hola", "Nuevos lugares")));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hola", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuevos lugares", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void topicOfferNotifiesOnlyWithinItsDistance() {
        // Only the latitude differs from the offer's point, by 0.0023508 degrees north. The 100 m
        // offer must stay silent and the 500 m one must notify.
        beAt(41.3870, 2.1701202); // about 270 m away
        service.onMessageReceived(new RemoteMessage("/topics/miguia", offer("100"), null));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // This is the same 500 m offer that notifies below, but on another topic, so the topic
        // alone blocks it.
        service.onMessageReceived(new RemoteMessage("/topics/otro", offer("500"), null));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage("/topics/miguia", offer("500"), null));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Oferta", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void topicMessageWithoutDistanceAlwaysNotifiesAndWithoutTitleNever() {
        // Starts from a full offer and removes the distance and the title, then checks first that
        // a message with no title gives no notification.
        Map<String, String> data = offer("");
        data.remove("distance");
        data.remove("title");
        service.onMessageReceived(new RemoteMessage("/topics/miguia", data, null));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // No position is set in this test, so a notification here shows that a missing distance
        // skips the location check.
        data.put("title", "Oferta");
        service.onMessageReceived(new RemoteMessage("/topics/miguia", data, null));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
