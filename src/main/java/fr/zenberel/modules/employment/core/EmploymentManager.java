package fr.zenberel.modules.employment.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.core.model.EmploymentSearch;
import fr.zenberel.modules.employment.core.model.JobTitles;
import fr.zenberel.modules.employment.core.rest.EmploymentRepository;

/**
 * Employment requests for the current source. Results arrive on the network thread.
 */
public class EmploymentManager extends AbstractManager {

    private final EmploymentRepository repository = new EmploymentRepository();

    /**
     * The callback runs off the main thread, so callers must move to it before touching views.
     */
    public void getEmploymentConfiguration(ApiCache.Callback<EmploymentConfiguration> callback) {
        repository.getConfiguration(getSourceId(), CacheStrategy.ASYNC_IF_NEEDED, callback);
    }

    /**
     * @param contractTypeIds comma-separated ids; empty or null for every type
     * @param page            1-based page number
     */
    public void getEmployment(String search, String contractTypeIds, int limit, int page, ApiCache.Callback<EmploymentSearch> callback) {
        // Nulls become empty strings, so the request never carries null for either filter.
        repository.getEmployments(getSourceId(), search == null ? "" : search,
                contractTypeIds == null ? "" : contractTypeIds, limit, page, CacheStrategy.ASYNC_IF_NEEDED, callback);
    }

    /**
     * Always asks the network: the autocomplete filter waits for a callback that comes after it
     * starts waiting.
     */
    public void getJobTitles(String text, ApiCache.Callback<JobTitles> callback) {
        // Null text is sent as an empty string.
        repository.getJobTitles(getSourceId(), text == null ? "" : text, CacheStrategy.NO_CACHE, callback);
    }
}
