/*
 * Repository with two reads scoped by a source id, configuration and items. Each passes the
 * service's Retrofit Call, maxCache and the callback to the inherited
 * makeCallWithResultDTOResponse.
 */
package fr.zenberel.modules.dynamic.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.dynamic.core.model.Configuration
import fr.zenberel.modules.dynamic.core.model.Item

class DynamicRepository : BaseRepository<DynamicService>(DynamicService::class.java, ApiServiceBuilder()) {

    /**
     * Results arrive only through callback, since the method returns nothing.
     */
    fun getConfiguration(
            sourceId: Long,
            maxCache: Int,
            callback: ApiCache.Callback<Configuration>
    ) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    fun getItems(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<Item>>) {
        makeCallWithResultDTOResponse(service.getItems(sourceId), maxCache, callback)
    }

}
