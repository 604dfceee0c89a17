/*
 * Requests items through the ItemService that BaseRepository builds with an ApiServiceBuilder.
 * Each request is handed to makeCallWithResultDTOResponse along with a cache limit and an ApiCache
 * callback. Results reach the caller through that callback, since neither method returns a value.
 */
package fr.zenberel.modules.common.item.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

public class ItemRepository() :
        BaseRepository<ItemService>(ItemService::class.java, ApiServiceBuilder()) {

    fun getItems(
            sourceId: Long, categoryId: String, maxCache: Int,
            callback: ApiCache.Callback<List<DynamicItem>>) {

        service.getItems(sourceId, categoryId)
                .makeCallWithResultDTOResponse(maxCache, callback)
    }

    fun getItemById(
            sourceId: Long, categoryId: String, id: String,
            timestamp: Long, width: Int, height: Int,
            maxCache: Int, callback: ApiCache.Callback<DynamicItem>) {

        // Every request parameter, including timestamp, width and height, goes to the service
        // unchanged, while maxCache and callback go only to the call helper.
        service.getItemById(sourceId, categoryId, id, timestamp, width, height)
                .makeCallWithResultDTOResponse(maxCache, callback)
    }
}
