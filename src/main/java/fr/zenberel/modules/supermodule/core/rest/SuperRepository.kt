/*
 * Fetches a super module configuration for a source through SuperService, passing the call,
 * maxCache and callback to makeCallWithResultDTOResponse.
 */
package fr.zenberel.modules.supermodule.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.supermodule.core.model.SuperModuleConfiguration

class SuperRepository : BaseRepository<SuperService>(SuperService::class.java, ApiServiceBuilder()) {

    /**
     * No Config id is sent here, so sourceId alone selects the configuration.
     */
    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<SuperModuleConfiguration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }
}
