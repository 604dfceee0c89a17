/*
 * Service builder for the Navitia v1 API that adds Connection: Close to each request. It makes GET
 * requests conditional when ApiCache already holds data for the same URL.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.cache.ApiCache

import okhttp3.Request

class NavitiaApiServiceBuilder : AbstractServiceBuilder("https://api.navitia.io/v1/") {
    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        builder.addHeader("Connection", "Close")
    }

    override fun alterRequest(request: Request): Request {
        val builder = request.newBuilder()

        // The validators are sent only when cached data exists, so the server can answer that the
        // resource has not changed since the cached copy.
        if (request.method == "GET") {
            val cachedData = ApiCache.getCachedData(request.url.toString())
            if (cachedData != null && cachedData.data != null) {
                cachedData.cacheHeaders?.lastModifiedToString?.let {
                    builder.addHeader("If-Modified-Since", it)
                }

                cachedData.cacheHeaders?.etag?.let {
                    builder.addHeader("If-None-Match", it)
                }
            }
        }

        return builder.build()
    }
}
