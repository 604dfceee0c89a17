/*
 * Service builder for a root URL supplied by the caller, with a trailing slash added, that adds a
 * Connection: Close header to each request.
 */
package fr.zenberel.modules.common.rest.service

import okhttp3.Request

class SkiPlusApiServiceBuilder(skiPlusRootUrl: String)
    : AbstractServiceBuilder(skiPlusRootUrl + "/") {
    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        builder.addHeader("Connection", "Close")
    }
}
