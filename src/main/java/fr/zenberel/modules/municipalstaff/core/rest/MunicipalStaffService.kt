package fr.zenberel.modules.municipalstaff.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.municipalstaff.core.rest.dto.StaffDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Paths are relative to the Retrofit base URL; sourceId 42 requests modulestaff/42.
 */
interface MunicipalStaffService {

    /**
     * Every staff member of the source, in display order.
     */
    @GET("modulestaff/{sourceId}")
    fun getMunicipalStaff(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<StaffDTO>>>
}
