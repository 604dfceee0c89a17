/*
 * Wraps LoginService calls. The configuration request uses a cache limit chosen by the caller,
 * while login, logout and token requests are never cached. Each of the three auth calls adds the
 * current ISO2 language and a fixed action name, and every result comes back through an ApiCache
 * callback.
 */
package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.language.LanguageHelper
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.login.core.model.LoginInput
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration

import okhttp3.ResponseBody

import org.json.JSONObject

class LoginRepository : BaseRepository<LoginService>(LoginService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Configuration>) {
        // The configuration goes through the ResultDTO-response variant, unlike the other three
        // calls.
        makeCallWithResultDTOResponse(
            service.getConfiguration(sourceId),
            maxCache,
            callback
        )

    }

    fun login(url: String, username: String, password: String, callback: ApiCache.Callback<Profile>) {
        // The language is read on each call, so a language change takes effect from the next
        // request.
        val language = LanguageHelper.getLanguageISO2Value()
        val input = LoginInput(username, password)
        makeCall(
            service.login(url, "authenticate", language, input),
            CacheStrategy.NO_CACHE,
            callback
        )
    }

    /**
     * The caller builds the request body, and it is handed to the service as it is.
     */
    fun logout(url: String, specific: JSONObject, callback: ApiCache.Callback<ResponseBody>) {
        val language = LanguageHelper.getLanguageISO2Value()
        makeCall(
            service.logout(url, "logout", language, specific),
            CacheStrategy.NO_CACHE,
            callback
        )
    }

    /**
     * The body is handled as in logout, but the answer is parsed as a Profile.
     */
    fun token(url: String, specific: JSONObject, callback: ApiCache.Callback<Profile>) {
        val language = LanguageHelper.getLanguageISO2Value()
        makeCall(
            service.token(url, "token", language, specific),
            CacheStrategy.NO_CACHE,
            callback
        )
    }
}
