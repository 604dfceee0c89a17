/*
 * Wraps a service interface made by an AbstractServiceBuilder and sends its Retrofit calls through
 * ApiCache.makeCall, which reports the outcome to an ApiCache.Callback. The ResultDTO variants
 * unwrap the data field before handing it to the caller's callback. The synchronous variants start
 * the same asynchronous call and block the calling thread until one callback method has fired,
 * then return the value or throw. Extension forms let a call be started as call.makeCall(maxCache,
 * callback).
 */
package fr.zenberel.modules.common.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.common.rest.service.AbstractServiceBuilder

import retrofit2.Call

open class BaseRepository<T>(serviceClass: Class<T>, abstractServiceBuilder: AbstractServiceBuilder) {

    companion object {
        /**
         * Milliseconds for each wait in the synchronous methods before the loop checks the ready
         * flag again; it limits one wait, not the whole call.
         */
        const val SYNCHRONOUS_TIMEOUT = 1000L
    }

    /**
     * Built once, from serviceClass, when the repository is constructed.
     */
    val service: T = abstractServiceBuilder.build(serviceClass)

    fun <U> makeCall(call: Call<U>, maxCache: Int, callback: ApiCache.Callback<U>) {
        ApiCache.makeCall(call, maxCache, callback)
    }

    fun <U> makeCallWithResultDTOResponse(call: Call<ResultDTO<U>>, maxCache: Int, callback: ApiCache.Callback<U>) {
        makeCall(call, maxCache, object : ApiCache.Callback<ResultDTO<U>> {
            override fun onDataRetrieved(data: ResultDTO<U>, wasInCache: Boolean, e: Exception?) {
                // A response with a null data field is reported as a failure through an
                // IllegalArgumentException, so onDataRetrieved on the caller's callback only ever
                // receives non-null data.
                if (data.data != null) {
                    callback.onDataRetrieved(data.data, wasInCache, e)
                } else {
                    callback.onDataNotRetrieved(IllegalArgumentException("data field is null"))
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                callback.onDataNotRetrieved(e)
            }
        })
    }

    /**
     * JvmName gives each extension a distinct JVM name, because the receiver compiles to a first
     * parameter and would otherwise clash with the member it delegates to.
     */
    @JvmName("makeCallExtension")
    fun <U> Call<U>.makeCall(maxCache: Int, callback: ApiCache.Callback<U>) = makeCall(this, maxCache, callback)

    @JvmName("makeCallWithResultDTOResponseExtension")
    fun <U> Call<ResultDTO<U>>.makeCallWithResultDTOResponse(maxCache: Int, callback: ApiCache.Callback<U>) = makeCallWithResultDTOResponse(this, maxCache, callback)

    @Throws(Exception::class)
    fun <U> makeSyncCall(call: Call<U>, maxCache: Int): U {
        // Single-element arrays let the anonymous callback hand values back to this thread; the
        // callbacks write them under lock.
        val lock = Object()
        val ready = booleanArrayOf(false)
        val result = arrayOfNulls<Any>(1)
        val exception = arrayOfNulls<Exception>(1)

        makeCall(call, maxCache, object : ApiCache.Callback<U> {
            override fun onDataRetrieved(data: U, wasInCache: Boolean, e: Exception?) {
                synchronized(lock) {
                    result[0] = data
                    ready[0] = true
                    lock.notifyAll()
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                synchronized(lock) {
                    exception[0] = e
                    ready[0] = true
                    lock.notifyAll()
                }
            }
        })

        // Block until the callback signals that the call has completed
        synchronized(lock) {
            // A timeout or an interruption only leads to another check of the flag, so the method
            // keeps waiting until a callback has set ready, however long that takes.
            while (!ready[0]) {
                try {
                    lock.wait(SYNCHRONOUS_TIMEOUT)
                } catch (e: InterruptedException) {
                    // Nothing
                }
            }
        }

        // A failure is rethrown wrapped in a new Exception whose cause is the exception the
        // callback passed in, which may be null.
        if (exception[0] != null) {
            throw Exception(exception[0])
        }

        // A retrieved null value surfaces as a NullPointerException.
        return (result[0] ?: throw NullPointerException()) as U
    }

    @Throws(Exception::class)
    fun <U> makeSyncCallWithResultDTOResponse(call: Call<ResultDTO<U>>, maxCache: Int): U {
        val lock = Object()
        val ready = booleanArrayOf(false)
        val dtos = arrayOfNulls<ResultDTO<U>>(1)
        val exception = arrayOfNulls<Exception>(1)

        makeCall(call, maxCache, object : ApiCache.Callback<ResultDTO<U>> {
            override fun onDataRetrieved(data: ResultDTO<U>, wasInCache: Boolean, e: Exception?) {
                synchronized(lock) {
                    dtos[0] = data
                    ready[0] = true
                    lock.notifyAll()
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                synchronized(lock) {
                    exception[0] = e
                    ready[0] = true
                    lock.notifyAll()
                }
            }
        })

        // Block until the callback signals that the call has completed
        synchronized(lock) {
            while (!ready[0]) {
                try {
                    lock.wait(SYNCHRONOUS_TIMEOUT)
                } catch (e: InterruptedException) {
                    // Nothing
                }
            }
        }

        if (exception[0] != null) {
            throw Exception(exception[0])
        }

        // Returns the data field as it is, and throws NullPointerException only when no ResultDTO
        // was stored.
        return (dtos[0] ?: throw NullPointerException()).data
    }

}
