package fr.zenberel.modules.common.item.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.item.core.rest.ItemRepository;
import fr.zenberel.modules.common.model.DynamicItem;

/**
 * Fetches the dynamic items of one category of the current source.
 */
public class ItemManager extends AbstractManager {

    private final ItemRepository repository = new ItemRepository();

    /**
     * Null until setCategoryId is called, and retrieveItemById refuses to send anything without
     * it.
     */
    private String categoryId;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The source id and the category id must be set first. Without a category or item id the
     * callback gets onDataNotRetrieved and no request is made.
     */
    public void retrieveItemById(String itemId, int width, int height, int cacheStrategy, ApiCache.Callback<DynamicItem> callback) {
        // Checked before any request, so the callback always hears back once, even when nothing is
        // fetched.
        if (categoryId == null || itemId == null) {
            callback.onDataNotRetrieved(new IllegalStateException("Category id and item id are required"));
            return;
        }
        // The current time in milliseconds is passed along with the tile size and the cache
        // strategy.
        repository.getItemById(getSourceId(), categoryId, itemId, System.currentTimeMillis(), width, height, cacheStrategy, callback);
    }
}
