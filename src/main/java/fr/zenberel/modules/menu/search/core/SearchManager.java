package fr.zenberel.modules.menu.search.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.menu.search.core.rest.SearchRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Searches the items of the application on the server (source id = application id) and, locally,
 * the configured modules by name.
 */
public class SearchManager extends AbstractManager {

    // Built on the first remote search, so creating the manager needs no client configuration.
    private SearchRepository repository;

    /**
     * A null or blank query answers an empty list at once, without a request.
     */
    public void retrieveSearchedItems(int cacheStrategy, final ApiCache.Callback<List<BaseItem>> callback, String query) {
        // The callback runs synchronously on the caller's thread, before this method returns.
        if (query == null || query.trim().isEmpty()) {
            callback.onDataRetrieved(new ArrayList<BaseItem>(), false, null);
            return;
        }
        if (repository == null) {
            repository = new SearchRepository();
        }
        // The trimmed query is sent, so "a" and " a " share one cache entry.
        repository.search(getSourceId(), query.trim(), cacheStrategy, new ApiCache.Callback<List<BaseItem>>() {
            @Override
            public void onDataRetrieved(List<BaseItem> data, boolean wasInCache, Exception e) {
                // Items of an unknown type are read as null; they are dropped.
                callback.onDataRetrieved(CollectionUtils.filterNull(data), wasInCache, e);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // Failures are passed on unchanged.
                callback.onDataNotRetrieved(e);
            }
        });
    }

    /**
     * @return a new mutable list of {@link Module} items (id = source id) for the configured
     * sources whose name contains query, ignoring case, sorted by name; empty for a null or blank
     * query
     */
    public List<BaseItem> getSearchableItemsFromFactories(String query) {
        List<BaseItem> items = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            return items;
        }
        // Both sides are lowercased with the same default locale, so they compare in one case
        // mapping.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        Config config = Config.getInstance();
        for (BaseModuleFactory factory : config.getFactories()) {
            for (Source source : config.getSources(factory)) {
                String name = source.getName();
                // Sources without a name are never listed.
                if (StringUtils.hasLength(name) && name.toLowerCase(Locale.getDefault()).contains(needle)) {
                    Module module = new Module();
                    // The id is the source id, not a server item id.
                    module.setId(source.getId());
                    module.setName(name);
                    items.add(module);
                }
            }
        }
        // The sort ignores case and is stable. Names that are equal ignoring case keep their
        // factory and source order.
        Collections.sort(items, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem lhs, BaseItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return items;
    }
}
