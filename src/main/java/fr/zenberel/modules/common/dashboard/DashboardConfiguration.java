/*
 * Holds a dashboard's settings as public final fields, set once in the constructor, together with
 * a growing list of widget holders. The list is the only mutable state. addWidgetHolder keeps it
 * sorted by each holder's order, as that order stands when the holder is added. DashboardFragment
 * reads the customization mode, the padding and the two backgrounds from here.
 */
package fr.zenberel.modules.common.dashboard;

import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard as configured: its settings and every widget it may show.
 */
public class DashboardConfiguration {

    public final int id;
    public final long reference;
    public final DashboardCustomization customization;
    public final boolean dynamic;
    public final boolean customizableOnFirstLaunch;
    public final String placeholder;
    public final String placeholderUrl;
    public final String widgetPlaceholder;
    public final String addModulePictogram;
    /**
     * Null when the configuration sets no colour.
     */
    public final Integer addModuleColor;
    public final String addModuleImage;
    public final String name;
    /**
     * Space around each tile, in dp.
     */
    public final int padding;
    public final ImageConfig portraitBackground;
    public final ImageConfig landscapeBackground;
    public final boolean addServiceSingular;

    /**
     * Sorted by order only through addWidgetHolder; a holder whose order changes after it was
     * added is not moved.
     */
    private final List<WidgetHolder> widgetHolders = new ArrayList<>();

    public DashboardConfiguration(int id, long reference, DashboardCustomization customization, boolean dynamic,
                                  boolean customizableOnFirstLaunch, String placeholder, String placeholderUrl,
                                  String widgetPlaceholder, String addModulePictogram, Integer addModuleColor,
                                  String addModuleImage, String name, int padding, ImageConfig portraitBackground,
                                  ImageConfig landscapeBackground, boolean addServiceSingular) {
        this.id = id;
        this.reference = reference;
        this.customization = customization;
        this.dynamic = dynamic;
        this.customizableOnFirstLaunch = customizableOnFirstLaunch;
        this.placeholder = placeholder;
        this.placeholderUrl = placeholderUrl;
        this.widgetPlaceholder = widgetPlaceholder;
        this.addModulePictogram = addModulePictogram;
        this.addModuleColor = addModuleColor;
        this.addModuleImage = addModuleImage;
        this.name = name;
        this.padding = padding;
        this.portraitBackground = portraitBackground;
        this.landscapeBackground = landscapeBackground;
        this.addServiceSingular = addServiceSingular;
    }

    /**
     * Widgets in configured order; never null.
     */
    public List<WidgetHolder> getWidgetHolders() {
        // Returns the internal list itself, so changes a caller makes bypass the sorted insertion
        // of addWidgetHolder.
        return widgetHolders;
    }

    /**
     * Keeps the list sorted by order (callers set the order first); equal orders keep their
     * insertion order.
     */
    public void addWidgetHolder(WidgetHolder widgetHolder) {
        // Insertion sort from the end: a run of adds in increasing order never enters the loop,
        // and each add costs at most one pass over the list.
        int index = widgetHolders.size();
        // Stops at the first holder whose order is not greater; with orders [1, 3, 5] and a new
        // holder of order 3, the index goes from 3 to 2 and stops at 2, giving [1, 3, new 3, 5].
        while (index > 0 && widgetHolders.get(index - 1).getOrder() > widgetHolder.getOrder()) {
            index--;
        }
        widgetHolders.add(index, widgetHolder);
    }
}
