package fr.zenberel.modules.weather.core.model;

import java.io.Serializable;

/**
 * The forecast of one day: its date (yyyy-MM-dd), a description and the lowest and highest
 * temperatures in degrees Celsius.
 */
public class WeatherDay implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Expected as yyyy-MM-dd; any other form is displayed unchanged.
     */
    private String date;

    private String description;

    /**
     * Boxed, may be null; a null bound is shown as empty text.
     */
    private Double min;

    private Double max;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
