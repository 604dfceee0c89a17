package fr.zenberel.modules.supermodule.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.supermodule.core.model.SuperModuleConfiguration;
import fr.zenberel.modules.supermodule.core.rest.SuperRepository;

/**
 * Fetches the configuration of the current super module source; the source id must be set first.
 */
public class SuperManager extends AbstractManager {

    private final SuperRepository repository = new SuperRepository();

    public void getConfiguration(int cacheStrategy, ApiCache.Callback<SuperModuleConfiguration> callback) {
        // getSourceId() must already hold the source of this super module, or the wrong
        // configuration is fetched.
        repository.getConfiguration(getSourceId(), cacheStrategy, callback);
    }
}
