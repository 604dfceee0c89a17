/*
 * Retrofit interface for two GET endpoints of one source, its configuration and its category list.
 * Each is wrapped in a ResultDTO and returned as a Call that the caller must enqueue or execute.
 */
package fr.zenberel.modules.common.category.core.rest

import fr.zenberel.modules.common.category.core.model.BaseCategory
import fr.zenberel.modules.common.category.core.model.Configuration
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface CategoryService {

    @GET("moduledynamictile/{sourceId}/configuration")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    @GET("moduledynamictile/{sourceId}/categories")
    fun getCategories(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<BaseCategory>>>
}
