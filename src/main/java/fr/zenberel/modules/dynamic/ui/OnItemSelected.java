package fr.zenberel.modules.dynamic.ui;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Item;

/**
 * Choices made in the pages and filters of a dynamic screen, handled by the host screen.
 */
public interface OnItemSelected {

    /**
     * @param autoItemSelect true to open the item directly when the category holds only one
     */
    void onCategorySelected(Category category, boolean autoItemSelect);

    /**
     * Asks the host to go back from the current category to its parent.
     */
    void onParentCategorySelected();

    /**
     * Reports a chosen item to the host.
     */
    void onItemSelected(Item item);

    /**
     * A filter changed its selection; the host recomputes the filtered items.
     */
    void onFilterChange();
}
