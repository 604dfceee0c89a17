package fr.zenberel.modules.common.config;

/**
 * How the menu opens: a sliding drawer on the left, or a full-screen module.
 */
public enum MenuDisplayType {
    /**
     * Constant order sets the ordinals, so reordering changes them.
     */
    SLIDE_LEFT,
    FULL_SCREEN
}
