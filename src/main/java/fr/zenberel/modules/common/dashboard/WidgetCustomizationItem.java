package fr.zenberel.modules.common.dashboard;

/**
 * A key/value choice made in a tile, e.g. "zenberel.BASEITEMID" and the chosen item id.
 */
public class WidgetCustomizationItem {

    public final String key;

    public final String value;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public WidgetCustomizationItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
