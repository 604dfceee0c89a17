/*
 * Thin layer over ArticleService: each method builds the Retrofit call and hands it, with maxCache
 * and the callback, to the base class's makeCallWithResultDTOResponse, so caching and result
 * unwrapping happen there.
 */
package fr.zenberel.modules.article.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.Contact
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class ArticleRepository : BaseRepository<ArticleService>(ArticleService::class.java, ApiServiceBuilder()) {

    fun getArticle(articleId: String, maxCache: Int, callback: ApiCache.Callback<Article>) {
        makeCallWithResultDTOResponse(service.getArticle(articleId), maxCache, callback)
    }

    fun getArticleImportId(importId: String, maxCache: Int, callback: ApiCache.Callback<Article>) {
        // Lookup by external import id is scoped to the current application, whose id comes from
        // the Config singleton.
        makeCallWithResultDTOResponse(service.getArticleImportId(Config.getInstance().id.toLong(), importId), maxCache, callback)
    }

    fun getContact(id: String, maxCache: Int, callback: ApiCache.Callback<Contact>) {
        makeCallWithResultDTOResponse(service.getContact(id), maxCache, callback)
    }

    /**
     * ids goes out unchanged as a single query value, so any joining of several ids has to happen
     * in the caller.
     */
    fun getGenericItems(sourceId: Long, ids: String, maxCache: Int, callback: ApiCache.Callback<List<DynamicItem>>) {
        makeCallWithResultDTOResponse(service.getGenericItems(sourceId, ids), maxCache, callback)
    }
}
