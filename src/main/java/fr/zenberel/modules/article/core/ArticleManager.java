/*
 * Forwards each request to ArticleRepository. Results come back through the ApiCache callback
 * rather than as return values. Of these calls, only the generic items use the source id, which
 * must be set on the manager first.
 */
package fr.zenberel.modules.article.core;

import android.text.TextUtils;

import fr.zenberel.modules.article.core.rest.ArticleRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.Contact;

import java.util.List;

/**
 * Loads articles, contacts and the generic items of the article widget.
 */
public class ArticleManager extends AbstractManager {

    private final ArticleRepository repository = new ArticleRepository();

    public void retrieveArticle(String id, int cacheStrategy, ApiCache.Callback<Article> callback) {
        repository.getArticle(id, cacheStrategy, callback);
    }

    public void retrieveArticleByImportId(String importId, int cacheStrategy, ApiCache.Callback<Article> callback) {
        repository.getArticleImportId(importId, cacheStrategy, callback);
    }

    /**
     * Items of the current source; the ids are sent comma-separated.
     */
    public void getGenericItems(List<String> ids, int cacheStrategy, ApiCache.Callback<List<DynamicItem>> callback) {
        // Example: ids ["12", "40"] are sent as "12,40"; an empty list is sent as an empty string.
        repository.getGenericItems(getSourceId(), TextUtils.join(",", ids), cacheStrategy, callback);
    }

    /**
     * Contacts always use ASYNC_IF_NEEDED; unlike the other methods, the callback comes before the
     * id here.
     */
    public void retrieveContact(ApiCache.Callback<Contact> callback, String id) {
        repository.getContact(id, CacheStrategy.ASYNC_IF_NEEDED, callback);
    }
}
