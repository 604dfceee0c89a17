/*
 * Fetches the app-switch configuration for a source through AppSwitchService, either through
 * ApiCache with a cache strategy or as a synchronous read of what is already stored.
 */
package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class AppSwitchRepository : BaseRepository<AppSwitchService>(AppSwitchService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<AppVersion>>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    /**
     * Builds the call only to get its URL as the cache key, and sends nothing; null comes back
     * when there is no entry or the entry has no data.
     */
    fun getCachedConfiguration(sourceId: Long): List<AppVersion>? {
        return ApiCache.getCachedResponse(service.getConfiguration(sourceId))?.data
    }
}
