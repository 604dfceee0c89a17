package fr.zenberel.modules.weather.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The weather of a source: now, then the coming days. Temperatures are in degrees Celsius.
 */
public class Weather implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it can be null; a null temperature is shown as empty text.
     */
    private Double temperature;

    private String description;

    private List<WeatherDay> days;

    public Double getTemperature() {
        return temperature;
    }

    public String getDescription() {
        return description;
    }

    public List<WeatherDay> getDays() {
        return days;
    }
}
