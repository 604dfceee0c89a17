package fr.zenberel.modules.menu.search.core.rest

import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The paths are relative and resolve against the client's base URL. sourceId is filled in per
 * call.
 */
interface SearchService {

    /**
     * Items of the application matching query. Each item carries its "type" (a DynamicType name),
     * which selects the BaseItem subclass. The query is part of the URL, so it is part of the
     * cache key too.
     */
    @GET("search/{sourceId}")
    fun search(@Path("sourceId") sourceId: Long, @Query("query") query: String): Call<ResultDTO<List<BaseItem>>>
}
