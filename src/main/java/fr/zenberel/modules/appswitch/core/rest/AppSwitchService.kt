package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit interface for the app switch endpoint; the path is relative to the client's base URL.
 */
interface AppSwitchService {

    /**
     * The apps the user can switch to. A GET, so the answer is cached and the selected-apps menu
     * can read it back without a call.
     */
    @GET("moduleappswitch/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<AppVersion>>>
}
