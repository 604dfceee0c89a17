/*
 * Fetches category data for a source through a CategoryService built by ApiServiceBuilder. Each
 * result goes to an ApiCache callback, and the caller's maxCache is passed straight through.
 */
package fr.zenberel.modules.common.category.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.category.core.model.BaseCategory
import fr.zenberel.modules.common.category.core.model.Configuration
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class CategoryRepository : BaseRepository<CategoryService>(CategoryService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Configuration>) {
        // Uses makeCallWithResultDTOResponse rather than plain makeCall, as the category list call
        // below also does.
        service.getConfiguration(sourceId).makeCallWithResultDTOResponse(maxCache, callback)
    }

    fun getCategories(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<BaseCategory>>) {
        service.getCategories(sourceId).makeCallWithResultDTOResponse(maxCache, callback)
    }

}
