/*
 * Retrofit declaration of the dashboard save endpoint that DashboardRepository calls.
 */
package fr.zenberel.modules.common.dashboard.rest

import fr.zenberel.modules.common.dashboard.DashboardCustomizationInformation
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface DashboardService {

    /**
     * Retrofit serializes the body with its converter. The response is kept as a raw ResponseBody.
     */
    @POST("mobileuser/dashboard/tiles/save")
    fun saveDashboard(@Body dashboard: DashboardCustomizationInformation): Call<ResponseBody>

}
