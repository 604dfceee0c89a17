/*
 * Retrofit declarations of two dynamic-tile item requests: one for all items of a category and one
 * for a single item by id. Each reply comes wrapped in a ResultDTO, and nothing is sent until the
 * returned Call is executed or enqueued.
 */
package fr.zenberel.modules.common.item.core.rest

import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ItemService {

    /**
     * Only the two path values are sent here, with no timestamp or tile size, unlike getItemById.
     */
    @GET("moduledynamictile/{sourceId}/categories/{categoryId}/items")
    fun getItems(@Path("sourceId") sourceId: Long, @Path("categoryId") categoryId: String): Call<ResultDTO<List<DynamicItem>>>

    /**
     * timestamp, width and height (tile size in grid units) are sent as query parameters.
     */
    @GET("moduledynamictile/{sourceId}/categories/{categoryId}/items/{id}")
    fun getItemById(
            @Path("sourceId") sourceId: Long,
            @Path("categoryId") categoryId: String,
            @Path("id") id: String,
            @Query("timestamp") timestamp: Long,
            @Query("width") width: Int,
            @Query("height") height: Int
    ): Call<ResultDTO<DynamicItem>>
}
