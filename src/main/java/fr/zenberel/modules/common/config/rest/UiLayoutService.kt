/*
 * Retrofit interface: a GET on theme/{id}/layouts, with the id put into the path, returning a Call
 * for UiLayouts.
 */
package fr.zenberel.modules.common.config.rest

import fr.zenberel.modules.common.widget.model.UiLayouts

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface UiLayoutService {

    @GET("theme/{id}/layouts")
    fun getUiLayouts(@Path("id") id: Long): Call<UiLayouts>
}
