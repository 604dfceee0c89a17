package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Order of the items of a category. An unknown or missing value reads as NORMAL.
 */
public enum SortType {
    /** Order given by the server. */
    NORMAL,
    /** Nearest to the user first. */
    DISTANCE;

    @JsonCreator
    public static SortType fromValue(String value) {
        // Matching ignores case, and null or an unknown name falls through to NORMAL rather than
        // failing the parse.
        for (SortType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NORMAL;
    }
}
