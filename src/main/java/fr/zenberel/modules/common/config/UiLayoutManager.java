/*
 * Forwards a theme id and a cache strategy to a UiLayoutRepository that it creates and owns, and
 * hands the ApiCache callback on unchanged. The widget layouts of the theme reach the caller only
 * through that callback.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.rest.UiLayoutRepository;
import fr.zenberel.modules.common.widget.model.UiLayouts;

/**
 * Fetches the widget layouts of a theme.
 */
public class UiLayoutManager {

    private final UiLayoutRepository repository = new UiLayoutRepository();

    public void getUiLayouts(int themeId, int cacheStrategy, ApiCache.Callback<UiLayouts> callback) {
        repository.getUiLayouts(themeId, cacheStrategy, callback);
    }
}
