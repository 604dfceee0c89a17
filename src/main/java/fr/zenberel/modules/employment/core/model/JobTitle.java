package fr.zenberel.modules.employment.core.model;

/**
 * A job title suggestion.
 */
public class JobTitle {

    private String label;

    public String getLabel() {
        return label;
    }

    /**
     * The text put in the search field when the suggestion is picked.
     */
    @Override
    public String toString() {
        // A null label gives an empty string, never the text "null".
        return label == null ? "" : label;
    }
}
