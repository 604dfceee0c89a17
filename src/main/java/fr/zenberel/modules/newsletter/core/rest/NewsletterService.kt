/*
 * Retrofit interface that subscribes to a newsletter: it POSTs the data as the body to
 * modulenewsletter/{sourceId}/subscribe and returns the raw response body.
 */
package fr.zenberel.modules.newsletter.core.rest

import fr.zenberel.modules.newsletter.core.model.NewslettersData

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface NewsletterService {

    @POST("modulenewsletter/{sourceId}/subscribe")
    fun sendNewsletterData(@Path("sourceId") sourceId: Long, @Body data: NewslettersData): Call<ResponseBody>
}
