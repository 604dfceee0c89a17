package fr.zenberel.modules.inform.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.inform.R;

import java.io.Serializable;

/**
 * State of a report on the server side (JSON {key, name, color "#RRGGBB"}), or the local draft.
 * Two statuses are equal when their keys are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local-only key. InformConfiguration.getStatus resolves it before the server list.
     */
    public static final String DRAFT_KEY = "DRAFT";

    private static final String DRAFT_COLOR = "#FB8C00";

    /**
     * Used for a status the configuration does not know.
     */
    static final String UNKNOWN_COLOR = "#9E9E9E";

    private String key;
    private String name;
    /**
     * "#RRGGBB" as sent by the server; read through getColor as an int.
     */
    @JsonProperty("color")
    private String color;

    public Status() {
    }

    public Status(String key, String name, String color) {
        this.key = key;
        this.name = name;
        this.color = color;
    }

    /**
     * The status of a report not sent yet.
     */
    public static Status getDraft(Context context) {
        // The name is read from resources on each call, through the given context.
        return new Status(DRAFT_KEY, context.getString(R.string.lp_inform_status_draft), DRAFT_COLOR);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the colour as an ARGB int; grey when the JSON colour is missing or invalid
     */
    public int getColor() {
        // The fallback is parsed on every call. A missing or malformed colour gives the grey.
        return ColorUtils.parseColor(color, ColorUtils.parseColor(UNKNOWN_COLOR));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Status)) {
            return false;
        }
        Status other = (Status) o;
        // Name and colour are ignored, so a grey fallback equals the configured status with the
        // same key.
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // Matches equals: only the key counts, and a null key hashes to 0.
        return key == null ? 0 : key.hashCode();
    }
}
