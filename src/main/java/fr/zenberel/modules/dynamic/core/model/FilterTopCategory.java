package fr.zenberel.modules.dynamic.core.model;

/**
 * Filter of type "CATEGORIES": one tab per root category above the list. It carries no field.
 */
public class FilterTopCategory extends Filter {

    /**
     * Fixed so that saved instances still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = 1L;
}
