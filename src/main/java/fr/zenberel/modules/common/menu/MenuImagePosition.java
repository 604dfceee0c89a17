package fr.zenberel.modules.common.menu;

/**
 * Position of the sliding menu background image (data.xml theme/menuBackground "position").
 */
public enum MenuImagePosition {
    TOP,
    CENTER,
    BOTTOM;

    /**
     * @return the position with that name, ignoring case, or null if the name is null or unknown
     */
    public static MenuImagePosition fromName(String name) {
        // Case-insensitive, so "top" or "Top" from data.xml both give TOP; an unknown or null name
        // gives null, and the caller chooses the fallback.
        if (name != null) {
            for (MenuImagePosition position : values()) {
                if (position.name().equalsIgnoreCase(name)) {
                    return position;
                }
            }
        }
        return null;
    }
}
