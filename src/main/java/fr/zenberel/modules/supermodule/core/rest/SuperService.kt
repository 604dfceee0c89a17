/*
 * Retrofit API of the super module: one GET that fetches the configuration of the source whose id
 * fills the path, wrapped in a ResultDTO.
 */
package fr.zenberel.modules.supermodule.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.supermodule.core.model.SuperModuleConfiguration

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface SuperService {

    @GET("modulesuper/{sourceId}/configuration")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<SuperModuleConfiguration>>
}
