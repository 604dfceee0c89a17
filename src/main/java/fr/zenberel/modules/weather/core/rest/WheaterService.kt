/*
 * Retrofit interface: getWeather returns an unexecuted Call for GET
 * moduleweather/{sourceId}/weather. For example, source 42 requests moduleweather/42/weather, and
 * the body is parsed as a ResultDTO wrapping Weather.
 */
package fr.zenberel.modules.weather.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.weather.core.model.Weather

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface WheaterService {

    @GET("moduleweather/{sourceId}/weather")
    fun getWeather(@Path("sourceId") sourceId: Long): Call<ResultDTO<Weather>>
}
