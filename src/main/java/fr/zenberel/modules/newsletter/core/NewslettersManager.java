package fr.zenberel.modules.newsletter.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.newsletter.core.model.NewslettersData;
import fr.zenberel.modules.newsletter.core.rest.NewsletterRepository;

import okhttp3.ResponseBody;

/**
 * Manager Newsletter
 */

public class NewslettersManager extends AbstractManager
{
    private NewsletterRepository repository = new NewsletterRepository();

    /**
     * Call server side which generates some newsletters associated to this module (repository)
     * Should be called at the end of the module to post data
     * @param newslettersData
     * @param callback
     */
    public void sendNewsletterData(NewslettersData newslettersData, final ApiCache.Callback<Boolean> callback) {

        // Posts under this manager's source id. The body of the reply is never read here.
        repository.sendNewsletterData(getSourceId(), newslettersData, CacheStrategy.NO_CACHE, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody data, boolean isCached, Exception ex) {
                // The caller only learns of success. It always gets true, with the cache flag and
                // any exception passed through unchanged.
                callback.onDataRetrieved(true, isCached, ex);
            }

            @Override
            public void onDataNotRetrieved(Exception ex) {
                callback.onDataNotRetrieved(ex);
            }
        });
    }
}
