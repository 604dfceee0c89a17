/*
 * Receives the chosen category pair and whether it was picked automatically.
 */
package fr.zenberel.modules.dynamictile.ui;

import fr.zenberel.modules.common.category.core.model.BaseCategory;

public interface CategoryTreeViewListener {
    void onCategorySelected(BaseCategory parent, BaseCategory child, boolean autoSelected);
}
