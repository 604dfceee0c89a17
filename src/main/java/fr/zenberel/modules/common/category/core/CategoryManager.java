/*
 * Thin layer over CategoryRepository that passes the source id held by AbstractManager into each
 * request. Categories use the caller's cache strategy. The configuration always uses
 * ASYNC_IF_NEEDED, so it comes from the cache while the server max-age says it is fresh, and from
 * the network otherwise.
 */
package fr.zenberel.modules.common.category.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.category.core.model.Configuration;
import fr.zenberel.modules.common.category.core.rest.CategoryRepository;

import java.util.List;

/**
 * Fetches the categories of the current source and their configuration; the source id must be
 * set first.
 */
public class CategoryManager extends AbstractManager {

    private final CategoryRepository repository = new CategoryRepository();

    public void retrieveCategories(int cacheStrategy, ApiCache.Callback<List<BaseCategory>> callback) {
        repository.getCategories(getSourceId(), cacheStrategy, callback);
    }

    public void getConfiguration(ApiCache.Callback<Configuration> callback) {
        repository.getConfiguration(getSourceId(), CacheStrategy.ASYNC_IF_NEEDED, callback);
    }
}
