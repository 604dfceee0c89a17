package fr.zenberel.modules.notifications.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * Geofence zone, read from push/zones/{appId}:
 * {"id", "latitude", "longitude", "radius" (metres), "entryMessage", "exitMessage"}.
 * Kept in Hawk (Gson), hence the plain fields and the no-arg constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Zone implements Serializable {

    /**
     * Fixed so Java-serialized zones stay readable as long as the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private double latitude;
    private double longitude;
    private float radius;
    private String entryMessage;
    private String exitMessage;

    /**
     * Gson and Jackson build the zone through this constructor, then fill the fields; unknown JSON
     * keys are skipped through the class annotation.
     */
    public Zone() {
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getEntryMessage() {
        return entryMessage;
    }

    public String getExitMessage() {
        return exitMessage;
    }

    /**
     * Value equality: a fresh zone list is compared with the one restored from Hawk.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Zone)) {
            return false;
        }
        Zone zone = (Zone) o;
        // Double.compare and Float.compare, not ==: NaN equals NaN and 0.0 differs from -0.0,
        // which matches the boxed values hashCode uses.
        return id == zone.id
                && Double.compare(latitude, zone.latitude) == 0
                && Double.compare(longitude, zone.longitude) == 0
                && Float.compare(radius, zone.radius) == 0
                && Objects.equals(entryMessage, zone.entryMessage)
                && Objects.equals(exitMessage, zone.exitMessage);
    }

    @Override
    public int hashCode() {
        // Must hash the same six fields that equals compares; a field added to one must be added
        // to both.
        return Objects.hash(id, latitude, longitude, radius, entryMessage, exitMessage);
    }
}
