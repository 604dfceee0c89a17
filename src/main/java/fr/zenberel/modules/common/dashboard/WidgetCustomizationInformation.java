package fr.zenberel.modules.common.dashboard;

import java.util.List;

/**
 * One visible tile of a dashboard and what the user chose in it; items is null when the module
 * reports nothing.
 */
public class WidgetCustomizationInformation {

    public final long tileReference;

    public final List<WidgetCustomizationItem> items;

    /**
     * The list is stored as passed, so later changes to it show in this object.
     */
    public WidgetCustomizationInformation(long tileReference, List<WidgetCustomizationItem> items) {
        this.tileReference = tileReference;
        this.items = items;
    }
}
