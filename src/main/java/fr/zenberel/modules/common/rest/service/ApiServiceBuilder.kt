/*
 * Service builder for the configured root URL, with a trailing slash added. Each request gets a
 * Connection: Close header, and alterRequest passes the URL through StringUtils.getTransformedUri.
 * For GET requests that ApiCache already holds data for, it also adds If-Modified-Since and
 * If-None-Match headers from the cached response.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.utils.StringUtils

import okhttp3.Request

class ApiServiceBuilder : AbstractServiceBuilder(ClientConfig.getInstance().rootUrl + "/") {
    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        builder.addHeader("Connection", "Close")
    }

    override fun alterRequest(request: Request): Request {
        val builder = request.newBuilder()
        builder.url(StringUtils.getTransformedUri(request.url.toString()))

        if (request.method == "GET") {
            // The cache is looked up by the untransformed URL, because request here is still the
            // incoming request and not the rebuilt one.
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
