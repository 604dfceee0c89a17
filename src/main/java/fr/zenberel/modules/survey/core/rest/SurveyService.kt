/*
 * Retrofit endpoints of the survey module: list a source's surveys, fetch one survey for an app,
 * and post its answers. Each method returns an unexecuted Call, and the caller chooses how to run
 * it.
 */
package fr.zenberel.modules.survey.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.survey.core.model.SurveyList
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO
import fr.zenberel.modules.survey.core.rest.dto.SurveyResultDTO

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SurveyService {

    @GET("modulesurvey/{sourceId}/surveys")
    fun getSurveyList(@Path("sourceId") sourceId: Long): Call<ResultDTO<SurveyList>>

    @GET("modulesurvey/app/{appId}/survey/{surveyId}")
    fun getSurvey(@Path("appId") appId: Int, @Path("surveyId") surveyId: Long, @Query("type") type: String): Call<ResultDTO<SurveyDTO>>

    @POST("modulesurvey/app/{appId}/survey/{surveyId}/answers")
    fun sendSurvey(@Path("appId") appId: Int, @Path("surveyId") surveyId: Long, @Body result: SurveyResultDTO): Call<ResponseBody>
}
