package fr.zenberel.modules.employment.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration
import fr.zenberel.modules.employment.core.model.EmploymentSearch
import fr.zenberel.modules.employment.core.model.JobTitles

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoints of the employment module, each under the source id. Every call returns a
 * ResultDTO wrapper. contractTypes takes ids joined by commas, for example "1,4", and page counts
 * from 1.
 */
interface EmploymentService {

    /**
     * The contract types and the ready-made searches of the source.
     */
    @GET("moduleemployment/{sourceId}/configuration")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<EmploymentConfiguration>>

    /**
     * One page (1-based) of the offers whose title matches jobTitle and that have one of the
     * comma-separated contract type ids; an empty value does not filter.
     */
    @GET("moduleemployment/{sourceId}/search")
    fun getEmployments(
            @Path("sourceId") sourceId: Long,
            @Query("jobTitle") jobTitle: String,
            @Query("contractTypes") contractTypeIds: String,
            @Query("limit") limit: Long,
            @Query("page") page: Long
    ): Call<ResultDTO<EmploymentSearch>>

    /**
     * Job title suggestions for the typed text.
     */
    @GET("moduleemployment/{sourceId}/jobtitles")
    fun getJobTitles(@Path("sourceId") sourceId: Long, @Query("jobTitle") jobTitle: String): Call<ResultDTO<JobTitles>>
}
