/*
 * Saves the dashboard tile customization by POSTing it through DashboardService, and reports the
 * raw ResponseBody to an ApiCache callback.
 */
package fr.zenberel.modules.common.dashboard.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.dashboard.DashboardCustomizationInformation
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import okhttp3.ResponseBody

class DashboardRepository : BaseRepository<DashboardService>(DashboardService::class.java, ApiServiceBuilder()) {

    fun saveDashboard(dashboard: DashboardCustomizationInformation, callback: ApiCache.Callback<ResponseBody>) {
        // Takes no maxCache argument. The fixed CacheStrategy.NO_CACHE is passed instead.
        service.saveDashboard(dashboard).makeCall(CacheStrategy.NO_CACHE, callback)
    }

}
