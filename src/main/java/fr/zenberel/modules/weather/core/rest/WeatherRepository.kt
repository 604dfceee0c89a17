/*
 * Requests weather for a source through WheaterService. getWeather passes sourceId straight to the
 * service, with no Config id, and hands the call, maxCache and callback to
 * makeCallWithResultDTOResponse.
 */
package fr.zenberel.modules.weather.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.weather.core.model.Weather

class WeatherRepository : BaseRepository<WheaterService>(WheaterService::class.java, ApiServiceBuilder()) {


    fun getWeather(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Weather>) {
        makeCallWithResultDTOResponse(service.getWeather(sourceId), maxCache, callback)
    }
}
