/*
 * Keeps the user's category choice for each source in CacheManager under "categories_" followed by
 * the source id, holding only the category ids. replaceAll overwrites the list and
 * removeAllCategories deletes it. contains reads the list back and answers false when nothing is
 * stored.
 */
package fr.zenberel.modules.common.category;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.category.core.model.BaseCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories chosen by the user for each source, stored as lists of category ids. Nothing stored
 * for a source means no filter.
 */
public class CategoryUserPreferenceManager {

    private static final String CATEGORIES_KEY = "categories_";

    public boolean contains(long sourceId, BaseCategory category) {
        ArrayList<String> ids = getCategoryIds(sourceId);
        // For source 7 the key read is "categories_7". With no stored list, ids is null and every
        // category gets false.
        return ids != null && ids.contains(category.getId());
    }

    public void replaceAll(long sourceId, List<BaseCategory> categories) {
        ArrayList<String> ids = new ArrayList<>();
        for (BaseCategory category : categories) {
            ids.add(category.getId());
        }
        CacheManager.getInstance().put(CATEGORIES_KEY + sourceId, ids);
    }

    public void removeAllCategories(long sourceId) {
        CacheManager.getInstance().del(CATEGORIES_KEY + sourceId);
    }

    private ArrayList<String> getCategoryIds(long sourceId) {
        return CacheManager.getInstance().get(CATEGORIES_KEY + sourceId);
    }
}
