package fr.zenberel.modules.common;

import fr.zenberel.modules.common.config.Source;

/**
 * Configuration entry attached to a module source (bar icon, menu entry, dashboard widget).
 */
public class BaseSourceHolderConfiguration {

    /**
     * This is fixed at construction: subclasses may change their own fields but never the source.
     */
    private final Source source;

    public BaseSourceHolderConfiguration(Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }
}
