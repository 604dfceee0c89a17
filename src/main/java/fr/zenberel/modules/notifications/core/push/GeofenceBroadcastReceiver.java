/*
 * Turns a geofencing broadcast into a call on the GeofenceManager singleton. The event is rebuilt
 * from the intent, and error or empty cases are dropped. The triggering geofences then go to enter
 * or exit, depending on the transition type.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import fr.zenberel.modules.common.utils.Logger;

import java.util.List;

/**
 * Target of the PendingIntent that GeofenceManager registers with the geofencing client; hands
 * enter and exit transitions to GeofenceManager. Needs a manifest entry.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            // With no event there is no code to read, so -1 is logged in its place.
            Logger.warn("Geofence event with error %d", event == null ? -1 : event.getErrorCode());
            return;
        }
        List<Geofence> geofences = event.getTriggeringGeofences();
        if (geofences == null) {
            return;
        }
        // Any transition other than enter or exit, such as dwell, falls through with no call.
        int transition = event.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            GeofenceManager_.getInstance_(context).enter(geofences);
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            GeofenceManager_.getInstance_(context).exit(geofences);
        }
    }
}
