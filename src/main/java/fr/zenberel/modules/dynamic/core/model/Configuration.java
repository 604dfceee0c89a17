package fr.zenberel.modules.dynamic.core.model;

import fr.zenberel.modules.common.dashboard.data.TileView;

import java.util.List;

public class Configuration extends Category {

    private List<Filter> filter;

    private int defaultZoneId;
    private String zonesLabel;
    private List<Zone> zones;

    private int displayType;
    private boolean displayTitle;

    private String placeholderUrl;
    private boolean enableMapView;
    private int tilePadding;

    private boolean displaySearch;
    private boolean displaySort;

    public boolean isEnableMapView() {
        return enableMapView;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public String getZonesLabel() {
        return zonesLabel;
    }

    public int getDefaultZoneId() {
        return defaultZoneId;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean isDisplayTitle() {
        return displayTitle;
    }

    public String getPlaceholderUrl() {
        return placeholderUrl;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public int getTilePadding() {
        return tilePadding;
    }

    /**
     * Retrieve Parent Category of a Category by doing a tree traversal
     *
     * @param category we want to retrieve the parent category
     * @return the parent category or null if not found
     */
    public Category getParentCategory(Category category) {
        // The root has no parent, and a null category has none either.
        if (category == null || category == this) {
            return null;
        }

        return recursiveGetParent(this, category);
    }

    /**
     * This is a depth-first search that compares by reference, so only the exact Category instance
     * from this tree matches, not an equal copy. The cost is linear in the tree size.
     */
    private Category recursiveGetParent(Category category, Category target) {

        if (category.getCategories() == null) {
            return null;
        }

        for (Category child : category.getCategories()) {

            if (child == target) {
                return category;
            }

            Category result = recursiveGetParent(child, target);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Retrieve the category containing an item by doing a tree traversal
     *
     * @param item the item to look for
     * @return the category containing the item or null if not found
     */
    public Category getCategory(Item item) {

        if (item == null) {
            return null;
        }

        return recursiveGetCategory(this, item);
    }

    /**
     * Returns the first category, in pre-order, whose item id list contains the item's id. If an
     * id is listed in several categories, the one closest to the root and first in order wins.
     */
    private Category recursiveGetCategory(Category category, Item item) {

        List<Long> items = category.getItems();
        if (items != null && items.contains(item.getId())) {
            return category;
        }

        if (category.getCategories() == null) {
            return null;
        }

        for (Category child : category.getCategories()) {
            Category result = recursiveGetCategory(child, item);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Returns the tile view of an item by getting first the tile view defined on the item and if it's not found, by traversing its categories
     *
     * @param item the item whose tile view is wanted
     * @return the tile view or null if none is defined
     */
    public TileView getTileView(Item item) {
        if (item == null) {
            return null;
        }

        if (item.getTileView() != null) {
            return item.getTileView();
        }

        // Walks up from the containing category until a tile view is found. Each step searches
        // from the root again, so the cost grows with depth times tree size.
        return recursiveGetTileView(getCategory(item));
    }

    private TileView recursiveGetTileView(Category category) {
        if (category == null) {
            return null;
        }

        if (category.getTileView() != null) {
            return category.getTileView();
        }

        return recursiveGetTileView(getParentCategory(category));
    }

    /**
     * Writes the sort field inherited from Category, so the sort is shared by this root category.
     */
    public void setDefaultSort(SortType sort) {
        this.sort = sort;
    }

    public boolean isDisplaySearch() {
        return displaySearch;
    }

    public boolean isDisplaySort() {
        return displaySort;
    }
}
