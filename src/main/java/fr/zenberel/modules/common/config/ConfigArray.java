package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

import java.util.HashMap;
import java.util.List;

/**
 * Named values of a source configuration (the arguments of a data file source, or one element of
 * an array argument). Values are String, Boolean, Integer, Long, Float, Double, LocalizedString,
 * ConfigArray or List of ConfigArray; a getter returns null (or its default) when the value is
 * absent or of another kind.
 */
public class ConfigArray {

    private final HashMap<String, Object> values = new HashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public boolean contains(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        // Any value is converted with toString, so this also returns numbers and booleans as text.
        return value != null ? value.toString() : null;
    }

    public String getString(String name, String defaultValue) {
        String value = getString(name);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        Object value = values.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            // Boolean.parseBoolean gives false, not defaultValue, for any text other than "true"
            // in any case.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public Long getLong(String name) {
        return getLong(name, null);
    }

    /**
     * Integer, Long and numeric String values are accepted.
     */
    public Long getLong(String name, Long defaultValue) {
        Object value = values.get(name);
        // Float and Double are also Numbers and are truncated, e.g. 2.9 gives 2.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                // Text that is not numeric, or that overflows long, falls back to the default.
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public LocalizedString getLocalizedString(String name) {
        Object value = values.get(name);
        return value instanceof LocalizedString ? (LocalizedString) value : null;
    }

    @SuppressWarnings("unchecked")
    public List<ConfigArray> getArray(String name) {
        Object value = values.get(name);
        // Any List is accepted without checking that its elements are ConfigArray.
        return value instanceof List ? (List<ConfigArray>) value : null;
    }
}
