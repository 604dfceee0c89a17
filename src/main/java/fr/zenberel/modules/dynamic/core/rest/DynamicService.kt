package fr.zenberel.modules.dynamic.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.dynamic.core.model.Configuration
import fr.zenberel.modules.dynamic.core.model.Item

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Each method returns an unexecuted Retrofit Call that the caller must execute or enqueue, and
 * sourceId fills the path.
 */
interface DynamicService {

    /**
     * The category tree of the source, with its display options.
     */
    @GET("moduledynamic/{sourceId}/configuration")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    /**
     * Every item of the source; categories refer to them by the id of their data.
     */
    @GET("moduledynamic/{sourceId}/items")
    fun getItems(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<Item>>>
}
