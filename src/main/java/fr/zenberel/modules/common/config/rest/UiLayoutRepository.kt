/*
 * Loads UI layouts for an id through UiLayoutService and hands them to an ApiCache callback,
 * honouring the caller's maxCache.
 */
package fr.zenberel.modules.common.config.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.common.widget.model.UiLayouts

class UiLayoutRepository : BaseRepository<UiLayoutService>(UiLayoutService::class.java, ApiServiceBuilder()) {

    fun getUiLayouts(id: Long, maxCache: Int, callback: ApiCache.Callback<UiLayouts>) {
        // Uses plain makeCall, not the ResultDTO variant used for categories.
        service.getUiLayouts(id).makeCall(maxCache, callback)
    }

}
