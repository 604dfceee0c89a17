/*
 * Wraps Retrofit calls with a response cache keyed by URL and held by CacheManager. makeCall looks
 * up a stored CacheObject for the request URL and, depending on maxCache, may answer the callback
 * from it at once. It then enqueues the network call. A successful GET response is stored with the
 * CacheHeaders parsed from its headers, while errors, 304 replies and transport failures can fall
 * back to the stored data. getCachedResponse and getCachedData read the same store synchronously
 * without running any request.
 */
package fr.zenberel.modules.common.cache

import fr.zenberel.modules.common.rest.exception.HttpErrorException
import fr.zenberel.modules.common.rest.exception.InvalidCacheException
import fr.zenberel.modules.common.rest.exception.InvalidDataException
import fr.zenberel.modules.common.rest.exception.RestException
import fr.zenberel.modules.common.utils.Logger

import java.io.Serializable
import java.util.Locale

import okhttp3.Headers

import org.joda.time.DateTime
import org.joda.time.Seconds
import org.joda.time.format.DateTimeFormat

import retrofit2.Call
import retrofit2.Response

class ApiCache {

    companion object {

        /**
         * maxCache is either a positive number of seconds that the stored entry may be old, or one
         * of the CacheStrategy constants; under CACHE_THEN_ASYNC the callback can fire twice,
         * first with stored data and then with the network result or its fallback.
         */
        @JvmStatic
        public fun <U> makeCall(call: Call<U>, maxCache: Int, callback: Callback<U>?) {
            // The full URL, query string included, is the key, so the same path with different
            // query values is stored separately.
            val cacheKey = call.request().url.toString()
            val cachedData: CacheObject<U>? = CacheManager.getInstance().get(cacheKey) as CacheObject<U>?;

            var retrievedFromCache = false

            // Callback with cached data
            val isGet = call.request().method == "GET"
            // Stored data answers at once when it is young enough for a positive maxCache, fresh
            // by the server's own max-age for ASYNC_IF_NEEDED, or merely present for
            // ASYNC_IF_NO_CACHE and CACHE_THEN_ASYNC.
            if (isGet && cachedData != null && cachedData.data != null
                    && (maxCache > 0 && cachedData.isCacheValid(maxCache)
                    || maxCache == CacheStrategy.ASYNC_IF_NEEDED && cachedData.isCacheValid()
                    || maxCache == CacheStrategy.ASYNC_IF_NO_CACHE
                    || maxCache == CacheStrategy.CACHE_THEN_ASYNC)) {
                Logger.debug("Use cached data for GET %s", call.request().url.toString())
                retrievedFromCache = true
                if (callback != null) {
                    callback.onDataRetrieved(cachedData.data!!, true, null)
                }
                // Only CACHE_THEN_ASYNC goes on to the network after a cache hit; every other
                // strategy stops here.
                if (maxCache != CacheStrategy.CACHE_THEN_ASYNC) {
                    return
                }
            }

            // Make call
            call.enqueue(object : retrofit2.Callback<U> {

                // cachedData and retrievedFromCache are the values captured before the call was
                // enqueued, so an entry written meanwhile by another call is not seen here.
                override fun onResponse(call: Call<U>, response: Response<U>) {
                    val body = response.body()
                    val isGet = call.request().method == "GET"

                    if (isGet) {
                        if (response.isSuccessful() && body != null) {
                            // Put data in cache
                            if (maxCache != CacheStrategy.NO_CACHE) {
                                CacheManager.getInstance().put(cacheKey, CacheObject<U>(body, CacheHeaders(response.headers())))
                            }

                            // Callback with new datas
                            if (callback != null) {
                                callback.onDataRetrieved(body, false, null)
                            }
                        } else if (response.code() == 304) {
                            // Callback with cached data
                            if (cachedData != null && cachedData.data != null) {
                                Logger.debug("Use cached data for GET %s", call.request().url.toString())
                                if (callback != null) {
                                    callback.onDataRetrieved(cachedData.data!!, true, null)
                                }
                            } else {
                                if (callback != null && !retrievedFromCache) {
                                    callback.onDataNotRetrieved(InvalidCacheException())
                                }
                            }
                        } else {
                            // A non-2xx status becomes an HttpErrorException carrying code,
                            // message and error body; a 2xx with a null body becomes an
                            // InvalidDataException.
                            var e: Exception
                            if (!response.isSuccessful()) {
                                e = HttpErrorException(response.code(), response.message(), response.errorBody()?.string())
                            } else {
                                e = InvalidDataException()
                            }

                            // Response is failure then callback with cached data
                            if (maxCache != CacheStrategy.NO_CACHE
                                    && maxCache != CacheStrategy.ASYNC_ONLY
                                    && cachedData != null && cachedData.data != null)
                            {
                                Logger.debug("Use cached data for GET %s", call.request().url.toString())
                                if (callback != null) {
                                    callback.onDataRetrieved(cachedData.data!!, true, e)
                                }
                            } else {
                                // The error is not reported when the caller already received
                                // cached data before the request.
                                if (callback != null && !retrievedFromCache) {
                                    callback.onDataNotRetrieved(e)
                                }
                            }
                        }
                    } else {
                        // Non-GET requests neither use nor write the store; they report either the
                        // body or the error.
                        if (response.isSuccessful() && body != null) {
                            if (callback != null) {
                                callback.onDataRetrieved(body, false, null)
                            }
                        } else {
                            var e: Exception
                            if (!response.isSuccessful()) {
                                e = HttpErrorException(response.code(), response.message(), response.errorBody()?.string())
                            } else {
                                e = InvalidDataException()
                            }
                            if (callback != null) {
                                callback.onDataNotRetrieved(e)
                            }
                        }
                    }
                }

                // For GET, transport failures such as a lost connection get the same stored-data
                // fallback as HTTP errors, with the cause wrapped in RestException.
                override fun onFailure(call: Call<U>, t: Throwable) {
                    if (call.request().method == "GET"
                            && cachedData != null && cachedData.data != null
                            && maxCache != CacheStrategy.NO_CACHE
                            && maxCache != CacheStrategy.ASYNC_ONLY) {
                        Logger.debug("Use cached data for GET %s", call.request().url.toString())
                        if (callback != null) {
                            callback.onDataRetrieved(cachedData.data!!, true, RestException(t))
                        }
                    } else {
                        if (callback != null) {
                            callback.onDataNotRetrieved(RestException(t))
                        }
                    }
                }
            })
        }

        /**
         * Synchronous lookup keyed by the call's URL; the call is never executed, and a missing
         * entry or missing data gives null.
         */
        @JvmStatic
        public fun <T> getCachedResponse(call: Call<T>): T? {
            val url = call.request().url.toString()
            val cachedData = CacheManager.getInstance().get(url) as CacheObject<T>?
            return cachedData?.data
        }

        /**
         * Raw lookup by an already built URL string, returning the whole entry with its headers.
         */
        @JvmStatic
        public fun getCachedData(url: String): CacheObject<*>? {
            return CacheManager.getInstance().get(url) as CacheObject<*>?
        }
    }

    /**
     * wasInCache is true when the data came from the store; e is non-null when stored data is
     * served in place of a failed or unconfirmed request.
     */
    public interface Callback<T> {
        public fun onDataRetrieved(data: T, wasInCache: Boolean, e: Exception?)
        public fun onDataNotRetrieved(e: Exception?)
    }

    /**
     * Serializable pair of a response body and the headers it arrived with; the no-argument
     * constructor leaves both null, and an entry without headers never counts as valid.
     */
    class CacheObject<E> : Serializable {
        var data: E? = null
        var cacheHeaders: CacheHeaders? = null

        constructor(data: E?, cacheHeaders: CacheHeaders) {
            this.data = data
            this.cacheHeaders = cacheHeaders
        }

        constructor()

        /**
         * Checks age against the server's max-age, or 600 seconds when the response gave none.
         */
        fun isCacheValid(): Boolean {
            val cacheHeaders = cacheHeaders
            return if (cacheHeaders != null) isCacheValid(cacheHeaders.maxAge) else false
        }

        fun isCacheValid(maxAge: Int): Boolean {
            val cacheHeaders = cacheHeaders
            if (cacheHeaders != null) {
                // Age is counted in whole seconds from the response Date to now: with maxAge 600,
                // an entry is valid up to 599 seconds after its Date and stale from 600 seconds
                // on.
                return Seconds.secondsBetween(cacheHeaders.date, DateTime.now()).seconds < maxAge
            }
            return false
        }
    }

    /**
     * Freshness metadata parsed from response headers; missing headers leave the defaults of now
     * for date, 600 seconds for maxAge and null for the rest.
     */
    class CacheHeaders : Serializable {
        var date = DateTime.now()
        var maxAge = 600
        var lastModified: DateTime? = null
        var etag: String? = null
            private set

        constructor()

        constructor(headers: Headers) {
            val lastModified = headers.get("Last-Modified")
            if (lastModified != null) {
                // Dates use the fixed English GMT form of HTTP, parsed in UTC with a US locale so
                // day and month names match; a value in any other form makes parseDateTime throw
                // out of this constructor.
                this.lastModified = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).parseDateTime(lastModified)
            }

            val date = headers.get("Date")
            if (date != null) {
                this.date = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).parseDateTime(date)
            }

            val cacheControl = headers.get("Cache-Control")
            // Only a header that starts with max-age= is read: max-age=60 gives 60, while public,
            // max-age=60 is skipped and max-age=60, public fails to parse, both leaving 600.
            if (cacheControl != null && cacheControl.startsWith("max-age=")) {
                try {
                    maxAge = Integer.parseInt(cacheControl.substring(8))
                } catch (e: Exception) {
                    // Unparsable value: keep the default max age
                }
            }

            // Null when the response has no ETag; the setter is private, so the value is only
            // assigned here.
            etag = headers.get("ETag")
        }

        /**
         * Formats lastModified back into the same HTTP date form, or gives null when none was
         * received.
         */
        val lastModifiedToString: String? get() {
            return if (lastModified != null) DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).print(lastModified) else null
        }
    }
}
