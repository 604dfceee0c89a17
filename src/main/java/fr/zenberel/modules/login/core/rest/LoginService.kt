package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.login.core.model.LoginInput
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The configuration comes from the API root; login, logout and token go to the provider's own
 * absolute URL, with the action name and the ISO2 language as query parameters.
 */
interface LoginService {

    /**
     * This path is relative, so it resolves against the client's base URL.
     */
    @GET("modulelogin/{sourceId}/configuration")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    @POST
    fun login(@Url url: String, @Query("action") action: String, @Query("lang") lang: String, @Body input: LoginInput): Call<Profile>

    /**
     * The profile's specific data goes back as the body. The answer is read raw, not as a Profile.
     */
    @POST
    fun logout(@Url url: String, @Query("action") action: String, @Query("lang") lang: String, @Body specific: JSONObject): Call<ResponseBody>

    @POST
    fun token(@Url url: String, @Query("action") action: String, @Query("lang") lang: String, @Body specific: JSONObject): Call<Profile>
}
