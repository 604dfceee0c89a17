package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Named map area the user can jump to: a centre and a zoom level (0 = default zoom).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Zone implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private double latitude;
    private double longitude;
    /**
     * Any value not above 0, negatives included, gives the default zoom when the map jumps to the
     * zone.
     */
    private float zoom;

    /**
     * Jackson needs this constructor, because it builds the object before filling its fields.
     */
    public Zone() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }
}
