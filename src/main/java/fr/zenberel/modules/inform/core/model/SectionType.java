package fr.zenberel.modules.inform.core.model;

/**
 * Blocks of the report form, in the order a category lists them; read from JSON by name.
 */
public enum SectionType {
    /**
     * The constant names are the JSON values; renaming one breaks reading.
     */
    PHOTO,
    ADDRESS,
    DESCRIPTION
}
