/*
 * Launches the app under the CMS-backed runner and drives GeofenceManager with one zone. It checks
 * the notification shown and the zone ids posted in each location update. posted() reads the last
 * update body kept in the content folder, and shown() reads notification 7, so each step waits on
 * both.
 */
package fr.zenberel.modules.notifications.core.push;

import static fr.zenberel.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.app.AppTestSupport;
import fr.zenberel.app.MainActivity_;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestSupport.CmsRunner.class)
public class GeofenceTest {

    private static String posted() {
        File file = new File(AppTestSupport.cmsContent(), "posted/mobileuser_updatelocation.json");
        try {
            // Whitespace is stripped so the contains checks hold whatever the JSON formatting. A
            // missing or unreadable file reads as empty.
            return file.isFile() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8).replaceAll("\\s", "") : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static String shown(NotificationManager system) {
        // Returns null when no notification with id 7 is showing.
        Notification notification = shadowOf(system).getNotification(7);
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentText());
    }

    @Test
    public void enteringAndLeavingAStoredZoneNotifiesItsMessagesAndReportsTheZones() throws Exception {
        MainActivity_ activity = AppTestSupport.launch();
        // the start stores the zones
        waitFor(() -> Hawk.get("push.zones") != null);
        GeofenceManager zones = GeofenceManager_.getInstance_(activity);
        NotificationManager system = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request id "7" is the id later posted as zoneIds [7]. The zone is a 300 m circle that
        // never expires and reports both entering and leaving.
        Geofence centre = new Geofence.Builder().setRequestId("7").setCircularRegion(48.8443, 2.1872, 300f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();

        zones.enter(List.of(centre));
        waitFor(() -> "Welcome to the town centre: the market is open today.".equals(shown(system)));
        waitFor(() -> posted().contains("\"zoneIds\":[7]"));

        // already inside: no second entry
        system.cancelAll();
        zones.enter(List.of(centre));
        waitFor(() -> posted().contains("\"zoneIds\":[7]"));
        // The wait above holds at once, since the body already lists 7. This pause gives a second
        // notification time to show before checking that none did.
        Thread.sleep(300);
        assertEquals(null, shown(system));

        zones.exit(List.of(centre));
        waitFor(() -> "See you soon in the town centre!".equals(shown(system)));
        // After leaving, the update lists no zones.
        waitFor(() -> posted().contains("\"zoneIds\":[]"));
    }
}
