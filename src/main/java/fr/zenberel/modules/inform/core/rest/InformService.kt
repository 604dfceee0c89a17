/*
 * Retrofit interface with three endpoints: a configuration GET by source id, a POST that sends
 * GetSheetsDTO as the request body, and a multipart POST that uploads issue parts.
 */
package fr.zenberel.modules.inform.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.inform.core.model.InformConfiguration
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface InformService {

    @GET("moduleinform/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceID: Long?): Call<ResultDTO<InformConfiguration>>

    @POST("signalements/secure")
    fun getSheets(@Body dto: GetSheetsDTO): Call<ResultDTO<ArrayList<SheetDTO>>>

    @Multipart
    @POST("moduleinform/{sourceId}/inform")
    fun reportIssue(
            @Path("sourceId") sourceId: Long,
            @Part files: List<MultipartBody.Part>
    ): Call<ResponseBody>
}
