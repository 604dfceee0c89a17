package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.WidgetCustomizationInformation;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data representation for dashboard.
 */
public class Dashboard {

    /**
     * Prefix used to stored the widget of the dashboard.
     */
    private static final String DASHBOARD_KEY = "dashboard_";

    /**
     * Modifiable list of widgets displayed on the dashboard.
     */
    private final List<WidgetHolder> visibleWidgetHolders = new ArrayList<>();

    /**
     * Fixed list of all possible widget for this dashboard.
     */
    private final DashboardConfiguration configuration;

    /**
     * Starts from the configured defaults; loadCustomization replaces this list when saved data
     * exists.
     */
    public Dashboard(DashboardConfiguration configuration) {
        this.configuration = configuration;

        // Dashboard loop on all widget to see which one should be visible by default.

        for (WidgetHolder widgetHolder : configuration.getWidgetHolders()) {
            if (widgetHolder.isVisible() && widgetHolder.showOnDashboard()) {
                // Empty copies are stored so the configuration holders are never changed by the
                // dashboard.
                visibleWidgetHolders.add(widgetHolder.getEmptyCopy());
            }
        }

    }

    public DashboardConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Called when user want to display widget on dashboard (Only during edit mode)
     *
     * @param widgetHolder selected widget to display.
     * @return true if the action was done.
     */
    public boolean addVisibleWidget(WidgetHolder widgetHolder) {
        // A holder marked to ignore the configuration skips both the tile limit and the visibility
        // check.
        if (configuration.customization == DashboardCustomization.EDIT
                && (widgetHolder.isIgnoreConfig() ||
                (getRemainingWidgetHolderTilesAvailable(widgetHolder) > 0 && widgetHolder.isVisible()))) {
            // The holder passed in is stored as is, not copied, so later changes to it show on the
            // dashboard.
            visibleWidgetHolders.add(widgetHolder);
            saveCustomization();
            // Allow the dashboard customization to be sent again
            DashboardManager.getInstance().forceSendDashboardCustomization();
            return true;
        }
        return false;
    }

    /**
     * Called when user want to delete a widget from the dashboard (Only during edit mode)
     *
     * @param uuid the widget uuid.
     * @return true if the action was done.
     */
    public boolean removeVisibleWidget(String uuid) {
        if (configuration.customization == DashboardCustomization.EDIT) {
            for (WidgetHolder widgetHolder : visibleWidgetHolders) {
                if (uuid.equals(widgetHolder.getUuid())) {
                    // Removing while iterating is only safe because the method returns right
                    // after, before the iterator advances again.
                    visibleWidgetHolders.remove(widgetHolder);
                    saveCustomization();
                    // Allow the dashboard customization to be sent again
                    DashboardManager.getInstance().forceSendDashboardCustomization();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retrieve the list of invisible widgets according to the list of visible widget (Only during edit mode).
     *
     * @return a list of invisible widget.
     */
    public List<WidgetHolder> getInvisibleWidgetHolders() {
        List<WidgetHolder> invisibleWidgetHolders = new ArrayList<>();
        if (configuration.customization == DashboardCustomization.EDIT) {
            // Keep each widget defined in dashboard that can still be added.

            for (WidgetHolder widgetHolder : configuration.getWidgetHolders()) {
                if (widgetHolder.isVisible() && getRemainingWidgetHolderTilesAvailable(widgetHolder) > 0) {
                    invisibleWidgetHolders.add(widgetHolder.getEmptyCopy());
                }
            }
        }
        return invisibleWidgetHolders;
    }

    /**
     * Retrieve the list visible widgets.
     *
     * @return a list of visible widget.
     */
    public List<WidgetHolder> getVisibleWidgetHolders() {
        return Collections.unmodifiableList(visibleWidgetHolders);
    }

    /**
     * Tells if the add button should be displayed or not based on the fact that there is still some remaining tiles.
     *
     * @return true if still some tiles can be added.
     */
    public boolean showAddButton() {
        // The invisible list is already empty outside EDIT mode, so the mode check here is
        // redundant but harmless.
        return getInvisibleWidgetHolders().size() > 0 && configuration.customization == DashboardCustomization.EDIT;
    }

    /**
     * Based on the number of tiles store for every key, we can extract how many times a particular widget can
     * be visible or not from the dashboard.
     *
     * @param widgetHolder the instance of widget holder.
     * @return an integer greater than 0 if it possible for the widget to be displayed on the dashboard.
     */
    private int getRemainingWidgetHolderTilesAvailable(WidgetHolder widgetHolder) {
        // Holders that ignore the configuration do not count towards a source's limit.
        int numberVisibleWidgets = 0;
        // loop on the visible tile.

        for (WidgetHolder visibleWidgetHolder : visibleWidgetHolders) {
            if (!visibleWidgetHolder.isIgnoreConfig() && visibleWidgetHolder.getSource() == widgetHolder.getSource()) {
                ++numberVisibleWidgets;
            }
        }

        // Can be zero or negative, for example a source with 2 max tiles and 3 visible gives -1;
        // callers only test for greater than 0.
        return widgetHolder.getSource().getMaxTiles() - numberVisibleWidgets;

    }

    /**
     * Reset the order of widget. Important to impact the order property of each visible widget before saving
     * the dashboard customization.
     */
    private void resetOrder() {
        // Orders become 0, 1, 2 and so on in list position, so stored orders never have gaps.
        int order = 0;
        for (WidgetHolder visibleWidgetHolder : visibleWidgetHolders) {
            visibleWidgetHolder.setOrder(order);
            ++order;
        }
    }

    /**
     * Resort the widgets. Useful when the drag and drop is finished.
     *
     * @return true if the resort is done.
     */
    public boolean reOrder() {
        // Allowed in both EDIT and MOVE modes, unlike adding and removing, which need EDIT.
        if (configuration.customization != DashboardCustomization.OFF) {
            // Sort the list based on their order indexes.
            Collections.sort(visibleWidgetHolders, new Comparator<WidgetHolder>() {
                @Override
                public int compare(WidgetHolder lhs, WidgetHolder rhs) {
                    // Subtraction is fine here because orders are small list indexes and cannot
                    // overflow.
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            // saveCustomization calls resetOrder, so any duplicate or sparse orders set during
            // drag and drop are renumbered after sorting.
            saveCustomization();
            return true;
        }
        return false;
    }

    /**
     * Important: call this method everytime you need to save a modification of the list.
     * Save the modified dashboard in Hawk.
     */
    private void saveCustomization() {
        // Must run first so each saved order matches the holder's current position.
        resetOrder();
        ArrayList<WidgetCustomization> widgetCustomisations = new ArrayList<>();

        for (WidgetHolder visibleWidgetHolder : visibleWidgetHolders) {
            widgetCustomisations.add(new WidgetCustomization(visibleWidgetHolder.getOrder(),
                    visibleWidgetHolder.getItemId(), visibleWidgetHolder.getCategoryId(),
                    visibleWidgetHolder.getTileReference(), visibleWidgetHolder.isIgnoreConfig()));
        }

        // One entry per configuration reference; dashboards that share a reference overwrite each
        // other's data.
        Hawk.put(DASHBOARD_KEY + configuration.reference, widgetCustomisations);
    }

    /**
     * Mechanism use by the dashboard manager to restore the widgets at the order and at the
     * right visibility based on what was saved.
     */
    void loadCustomization() {
        if (configuration.customization != DashboardCustomization.OFF) {
            // Loading Hawk data if exist.

            ArrayList<WidgetCustomization> widgetCustomisations = Hawk.get(DASHBOARD_KEY + configuration.reference);

            if (widgetCustomisations != null) {
                // Only cleared when saved data exists; otherwise the defaults from the constructor
                // stay.
                visibleWidgetHolders.clear();
                /*
                 * Adding widget as stored in configuration if OK with the Hawk
                 * data.
                 */

                if (configuration.customization == DashboardCustomization.EDIT) {
                    // loop on customization order to add widget (this way we respect the order).
                    for (WidgetCustomization widgetCustomisation : widgetCustomisations) {
                        // Retrieve the widget holder related to the one saved.

                        for (WidgetHolder configWidgetHolder : configuration.getWidgetHolders()) {
                            // The tile limit is checked against the list being rebuilt, so entries
                            // past a source's max tiles are dropped. Every configuration holder with
                            // the same tile reference is added, but an added item is one tile.
                            if (configWidgetHolder.getTileReference() == widgetCustomisation.sourceId &&
                                    (widgetCustomisation.ignoreTileCount ||
                                            (configWidgetHolder.isVisible() && getRemainingWidgetHolderTilesAvailable
                                                    (configWidgetHolder) > 0))) {
                                WidgetHolder widgetHolder = configWidgetHolder.getEmptyCopy();
                                widgetHolder.setItemId(widgetCustomisation.itemId);
                                widgetHolder.setCategoryId(widgetCustomisation.categoryId);
                                widgetHolder.setIgnoreConfig(widgetCustomisation.ignoreTileCount);
                                visibleWidgetHolders.add(widgetHolder);
                                if (widgetCustomisation.ignoreTileCount) {
                                    break;
                                }
                            }
                        }
                    }
                } else if (configuration.customization == DashboardCustomization.MOVE) {

                    // loop on customization order to add widget (this way we respect the order).
                    for (WidgetCustomization widgetCustomisation : widgetCustomisations) {
                        // Retrieve the widget holder related to the one saved.

                        for (WidgetHolder configWidgetHolder : configuration.getWidgetHolders()) {

                            // In MOVE mode only the order is restored; saved item and category ids
                            // are ignored, and widgets no longer visible are skipped.
                            if (configWidgetHolder.isVisible() && configWidgetHolder.showOnDashboard() && configWidgetHolder.getTileReference() == widgetCustomisation.sourceId) {
                                visibleWidgetHolders.add(configWidgetHolder.getEmptyCopy());
                            }

                        }
                    }

                    // Appends default widgets whose source is missing from the saved data, for
                    // example widgets added to the configuration after saving.
                    for (WidgetHolder configWidgetHolder : configuration.getWidgetHolders()) {
                        if (configWidgetHolder.isVisible() && configWidgetHolder.showOnDashboard()) {
                            boolean isDefaultPresent = false;

                            for (WidgetHolder visibleWidgetHolder : visibleWidgetHolders) {
                                if (configWidgetHolder.getSource() == visibleWidgetHolder.getSource()) {
                                    isDefaultPresent = true;
                                    break;
                                }
                            }
                            if (!isDefaultPresent) {
                                visibleWidgetHolders.add(configWidgetHolder.getEmptyCopy());
                            }
                        }
                    }
                }

                // Regenerate the order property in case some widget have been remove.

                resetOrder();
            }
        }
    }

    /**
     * Allows to dump the customization of the dashboard out of the application.
     *
     * @param context the android context.
     * @return a list of all visible widgets.
     */
    public List<WidgetCustomizationInformation> getAllVisibleWidgetCustomization(Context context) {
        List<WidgetCustomizationInformation> widgetCustomizationInformations = new ArrayList<>();

        for (WidgetHolder visibleWidgetHolder : visibleWidgetHolders) {
            // Each widget's source factory builds its own description of the customization.
            BaseModuleFactory factory = visibleWidgetHolder.getSource().getFactory();
            widgetCustomizationInformations.add(new WidgetCustomizationInformation(
                    visibleWidgetHolder.getTileReference(),
                    factory.getWidgetCustomizationInformation(context, visibleWidgetHolder)
            ));
        }

        return widgetCustomizationInformations;
    }

    /**
     * Retrieve the default row height from the widgets of this dashboard.
     *
     * @return the default tile height for this dashboard.
     */
    public int getDefaultRowHeight() {
        return TileUtil.getDefaultTileHeight(configuration.getWidgetHolders());
    }

    /**
     * Main object we are storing to replicate the customization.
     * <p>
     * The order and source id are used to put the widget back at the right position in the dashboard
     * from the right entry in configuration.
     * <p>
     * The other properties are only selected value from the module when editing those.
     */
    private static class WidgetCustomization {

        /**
         * Index of the module in the list of visible tiles.
         */
        public int order;

        /**
         * Define if the config for the module should be ignore or not.
         */
        public boolean ignoreTileCount = false;

        /**
         * From item selected in list (Optional).
         */
        String itemId;

        /**
         * From category selected in list (Optional).
         */
        String categoryId;

        /**
         * The id of the widget in configuration.
         */
        public long sourceId;

        public WidgetCustomization() {
            // Used when restoring saved customizations.
        }

        /**
         * Main constructor to not forget any value.
         *
         * @param order     initial order of the widget.
         * @param itemId    optional selected item in widget.
         * @param sourceId  is of the source in configuration.
         * @param catId     optional selected category in widget.
         * @param ignoreTileCount define if the configuration for the module should be ignored or not
         */
        WidgetCustomization(int order, String itemId, String catId, long sourceId, boolean ignoreTileCount) {
            this.order = order;
            this.itemId = itemId;
            this.categoryId = catId;
            this.sourceId = sourceId;
            this.ignoreTileCount = ignoreTileCount;
        }

    }

}
