package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.JsonConverterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Retrofit

/**
 * Builds Retrofit services against baseUrl. Each request goes through alterRequest, then
 * addHeaders. Callbacks run on the OkHttp thread that completed the call, not on the main thread.
 */
abstract class AbstractServiceBuilder(private val baseUrl: String) {

    open fun addHeaders(builder: Request.Builder) {
    }

    open fun alterRequest(request: Request): Request = request

    fun <T> build(serviceClass: Class<T>): T {
        // Each call creates its own OkHttpClient, so services built separately do not share a
        // connection pool.
        val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    val builder = alterRequest(chain.request()).newBuilder()
                    addHeaders(builder)
                    chain.proceed(builder.build())
                })
                .build()

        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JsonConverterFactory.create())
                .callbackExecutor { it.run() }
                .build()
                .create(serviceClass)
    }
}
