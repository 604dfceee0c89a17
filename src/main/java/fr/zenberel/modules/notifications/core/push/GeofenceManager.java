/*
 * Keeps the device's geofences in step with the zone list served by NotificationRepository, tracks
 * which zones the device is inside, shows a local notification with a zone's entry or exit
 * message, and reports the current zone ids to the server. All state lives in Hawk under the
 * push.* keys, so separate instances share it. enter and exit feed triggering geofences into
 * handleGeofenceEvent, while updateZones passes none and only refreshes the registration. Each
 * geofence's request id is its zone id as a string, which is how events are matched back to zones.
 */
package fr.zenberel.modules.notifications.core.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.model.LocalizePush;
import fr.zenberel.modules.notifications.core.model.Zone;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class GeofenceManager extends AbstractManager {

    /**
     * Last zone list fetched; each new fetch is compared with it to decide whether geofences must
     * be registered again.
     */
    private static final String KEY_PUSH_ZONES = "push.zones";
    /**
     * Ids of zones the device is currently inside, as a List of Long; the code treats a null value
     * as no zone entered yet.
     */
    private static final String KEY_PUSH_IN_ZONES = "push.in.zones";
    /**
     * False from the start of each report until the server accepts it; sendCurrentZonesIfNecessary
     * sends again while it is false.
     */
    private static final String KEY_PUSH_GEO_SENT = "push.geo.sent";
    private static final String KEY_ASK_GEOPUSH = "push.geoPush";

    private NotificationRepository repository = new NotificationRepository();

    SettingsManager settingsManager;

    LocationManager locationManager;

    Context context;

    void enter(List<Geofence> geofenceList) {
        Logger.debug("Enter Zones");
        handleGeofenceEvent(true, geofenceList);
    }

    void exit(List<Geofence> geofenceList) {
        Logger.debug("Exit Zones");
        handleGeofenceEvent(false, geofenceList);
    }

    public void updateZones() {
        handleGeofenceEvent(false, null);
    }

    /**
     * Fetches zones, then either registers the geofences again when the list differs from the
     * stored one, or applies the triggering geofences to the in-zone ids. When the list changed,
     * the triggering geofences of this call are not processed; the initial trigger of the new
     * registration asks for events at the current position instead. With null triggering geofences
     * and an unchanged list, nothing happens beyond storing the list.
     */
    private void handleGeofenceEvent(final boolean enter, final List<Geofence> triggeringGeofences) {
        final List<Zone> oldZones = Hawk.get(KEY_PUSH_ZONES);
        repository.getZones(
                CacheStrategy.ASYNC_IF_NEEDED,
                new ApiCache.Callback<List<Zone>>() {
                    @Override
                    public void onDataRetrieved(List<Zone> zones, boolean fromCache, Exception e) {
                        // Stored before the comparison below, so the next call compares against
                        // this fetch.
                        Hawk.put(KEY_PUSH_ZONES, zones);
                        if (!zones.equals(oldZones)) {
                            updateZones(zones);
                        } else if (triggeringGeofences != null) {
                            // Ids already entered are skipped, so a repeated enter event shows no
                            // second notification.
                            List<Long> inZones = getInZoneIds();
                            if (enter) {
                                if (inZones == null) {
                                    inZones = new ArrayList<>();
                                }
                                for (Geofence geofence : triggeringGeofences) {
                                    try {
                                        // Request ids that don't parse as a long fall into the
                                        // empty catch and are ignored.
                                        long id = Long.parseLong(geofence.getRequestId());
                                        if (!inZones.contains(id)) {
                                            final Zone zone = getZone(id, zones);
                                            // An id missing from the fetched list is neither
                                            // recorded nor notified.
                                            if (zone != null) {
                                                inZones.add(id);
                                                Logger.info("Enter zone %d", zone.getId());
                                                // The zone id cast to int is the notification id, so
                                                // the exit message for the same zone replaces the
                                                // entry message.
                                                sendNotification((int) zone.getId(), zone.getEntryMessage());
                                            }
                                        }
                                    } catch (NumberFormatException nfe) {
                                    }
                                }
                                putInZoneIds(inZones);
                            } else {
                                // Without a stored list there is no zone to leave, so the exit
                                // event is dropped and nothing is reported.
                                if (inZones != null) {
                                    for (Geofence geofence : triggeringGeofences) {
                                        try {
                                            long id = Long.parseLong(geofence.getRequestId());
                                            // id is a long, so it boxes to Long and remove(Object)
                                            // is called, not remove(int index); it returns true
                                            // only if the zone was recorded as entered, so exits
                                            // from zones never entered show nothing.
                                            if (inZones.remove(id)) {
                                                final Zone zone = getZone(id, zones);
                                                if (zone != null) {
                                                    sendNotification((int) zone.getId(), zone.getExitMessage());
                                                    Logger.info("Exit zone %d", zone.getId());
                                                }
                                            }
                                        } catch (NumberFormatException nfe) {
                                        }
                                    }
                                    putInZoneIds(inZones);
                                }
                            }
                            // Reports the in-zone ids after every processed enter or exit event,
                            // even when the set did not change.
                            sendCurrentZones();
                        }
                    }

                    @Override
                    public void onDataNotRetrieved(Exception e) {

                    }
                }
        );
    }

    /**
     * Linear search by id; returns null when no zone matches.
     */
    private Zone getZone(long zoneId, List<Zone> zones) {
        for (Zone zone : zones) {
            if (zone.getId() == zoneId) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Same component and request code 0 on every call, so removeGeofences matches the intent
     * passed earlier to addGeofences.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // Mutable: the geofencing client adds the event extras (required from Android 12).
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Null or empty messages show nothing.
     */
    private void sendNotification(int id, String message) {
        if (StringUtils.hasLength(message)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BASE_CHANNEL_ID");

            builder.setSmallIcon(R.drawable.lp_common_circle_info)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true);
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(id, builder.build());
            }
        }
    }

    /**
     * Drops stored in-zone ids whose zone is gone, then replaces every registered geofence with
     * one per fetched zone.
     */
    private void updateZones(List<Zone> zones) {
        // Check all zones stored are still valid
        List<Long> idsInZones = getInZoneIds();
        if (idsInZones != null) {
            // Walks backwards so that removing index i does not shift the indices still to visit;
            // with ids [3, 7, 9] and zones 3 and 9, i=2 keeps 9, i=1 removes 7, i=0 keeps 3,
            // leaving [3, 9].
            for (int i = idsInZones.size(); i-- > 0; ) {
                long zoneId = idsInZones.get(i);
                boolean found = false;
                for (Zone zone : zones) {
                    if (zone.getId() == zoneId) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    idsInZones.remove(i);
                }
            }
            putInZoneIds(idsInZones);
        }

        // Add or update zones
        try {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            // Old geofences are removed first, so an empty zone list leaves none registered.
            geofencingClient.removeGeofences(getPendingIntent());
            if (CollectionUtils.hasItems(zones)) {
                GeofencingRequest.Builder geofenceRequestBuilder = new GeofencingRequest.Builder();
                // Asks for an event right away when the device is already inside or outside a
                // zone, which is how the current position is evaluated after registering again.
                geofenceRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
                for (Zone zone : zones) {
                    Geofence geofence = new Geofence.Builder()
                            .setRequestId(String.valueOf(zone.getId()))
                            .setCircularRegion(
                                    zone.getLatitude(),
                                    zone.getLongitude(),
                                    zone.getRadius()
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build();

                    geofenceRequestBuilder.addGeofence(geofence);
                }
                geofencingClient.addGeofences(geofenceRequestBuilder.build(), getPendingIntent())
                        .addOnSuccessListener(v -> Logger.info("Add geofences successfully"))
                        .addOnFailureListener(e -> Logger.warn(e.getMessage(), e));
            }
        } catch (Throwable e) {
            // Any throwable in this block is only logged; the in-zone cleanup saved above is kept.
            Logger.warn("", e);
        }
    }


    private void putInZoneIds(List<Long> inZones) {
        Hawk.put(KEY_PUSH_IN_ZONES, inZones);
    }


    private List<Long> getInZoneIds() {
        return Hawk.get(KEY_PUSH_IN_ZONES);
    }

    /**
     * Posts the registration token, the uid and the stored in-zone ids. The sent flag is cleared
     * before the request and set only on success, so a failed report is sent again by
     * sendCurrentZonesIfNecessary.
     */
    private void sendCurrentZones() {
        Hawk.put(KEY_PUSH_GEO_SENT, false);
        repository.localizePush(
                new LocalizePush(
                        PushManager_.getInstance_(context).getRegistrationId(),
                        settingsManager.getUid(),
                        getInZoneIds()
                ),
                CacheStrategy.NO_CACHE,
                new ApiCache.Callback<ResponseBody>() {
                    @Override
                    public void onDataRetrieved(ResponseBody body, boolean fromCache, Exception e) {
                        Hawk.put(KEY_PUSH_GEO_SENT, true);
                    }

                    @Override
                    public void onDataNotRetrieved(Exception e) {

                    }
                }
        );
    }

    /**
     * Sends only when zones are stored and the last report did not succeed; the flag defaults to
     * false, so a flag that was never set also triggers a send.
     */
    public void sendCurrentZonesIfNecessary() {
        List<Zone> storedZones = Hawk.get(KEY_PUSH_ZONES);
        if (CollectionUtils.hasItems(storedZones) && !Hawk.get(KEY_PUSH_GEO_SENT, false)) {
            sendCurrentZones();
        }
    }

    /**
     * Defaults to true until neverAskAgainForGeoPush stores false.
     */
    public static boolean canAskForGeoPush() {
        return Hawk.get(KEY_ASK_GEOPUSH, true);
    }

    public static void neverAskAgainForGeoPush() {
        Hawk.put(KEY_ASK_GEOPUSH, false);
    }
}
