package fr.zenberel.modules.appswitch.core.model;

/**
 * Wording of the app switch screens, from the source string "mode".
 */
public enum Mode {
    /**
     * Each constant selects one wording for the app switch screens.
     */
    CITY,
    MOUNTAIN
}
