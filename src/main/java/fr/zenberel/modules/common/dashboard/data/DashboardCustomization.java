package fr.zenberel.modules.common.dashboard.data;

import fr.zenberel.modules.common.utils.EnumUtils;

import java.util.Locale;

/**
 * What the user may change on a dashboard: nothing, add/remove/reorder tiles, or only reorder them.
 */
public enum DashboardCustomization {
    OFF,
    EDIT,
    MOVE;

    /**
     * Case-insensitive lookup of a configuration value; null or unknown gives defaultValue.
     */
    public static DashboardCustomization getValue(String value, DashboardCustomization defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Trimmed and upper-cased with Locale.US, so " edit " gives EDIT whatever the device
        // locale.
        return EnumUtils.safeValueOf(DashboardCustomization.class, value.trim().toUpperCase(Locale.US), defaultValue);
    }
}
