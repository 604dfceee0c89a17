package fr.zenberel.modules.dynamictile.ui;

import fr.zenberel.modules.common.model.DynamicItem;

/**
 * Gets the item chosen from the list or from the map's item block.
 */
public interface ItemListListener {
    /**
     * categoryId is the id of the category whose items were listed.
     */
    void onItemSelected(DynamicItem item, String categoryId);
}
