package fr.zenberel.modules.dynamic.core.model;

/**
 * Filter of type "PERIOD": from/to date pickers above the list. It carries no field.
 */
public class FilterCalendarInterval extends Filter {

    /**
     * Fixed so that saved instances still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = 1L;
}
