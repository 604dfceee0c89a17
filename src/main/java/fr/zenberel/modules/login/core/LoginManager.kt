/*
 * Manages one signed-in user profile for two kinds of provider: an in-app account checked against
 * a login API, and a Facebook account read through the Graph API. Each login path builds or
 * receives a Profile and stamps it with its provider. It then stores the profile in CacheManager
 * under PROFILE_KEY, posts a UserLoginEvent on the default EventBus and answers the caller's
 * callback. logout and token later read that cached profile back and choose the in-app or Facebook
 * branch from the runtime type of its provider. Facebook results arrive through onActivityResult,
 * which the host activity must forward after facebookLogin has run.
 */
package fr.zenberel.modules.login.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginResult
import com.facebook.login.LoginManager as FacebookLoginManager
import com.fasterxml.jackson.databind.ObjectMapper
import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheManager
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.exception.HttpErrorException
import fr.zenberel.modules.login.core.model.Error
import fr.zenberel.modules.login.core.model.FacebookUser
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration
import fr.zenberel.modules.login.core.model.config.FacebookProvider
import fr.zenberel.modules.login.core.model.config.InAppProvider
import fr.zenberel.modules.login.core.rest.LoginRepository
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.HttpURLConnection

class LoginManager : AbstractManager() {

    private val repository = LoginRepository()

    /**
     * Set only by facebookLogin. Calling onActivityResult before any facebookLogin throws, because
     * this lateinit property is still uninitialized.
     */
    private lateinit var facebookCallbackManager : CallbackManager

    // region Public API

    fun getConfiguration(callback: ApiCache.Callback<Configuration>) {
        repository.getConfiguration(sourceId, CacheStrategy.ASYNC_IF_NEEDED, callback)
    }

    fun inAppLogin(context: Context, provider: InAppProvider, username: String, password: String, callback: LoginCallback) {
        // The returned profile is used as it comes, whether or not it was served from cache. Its
        // provider is overwritten so that later logout and token calls can dispatch on it.
        repository.login(provider.urlApiLogin, username, password, object : ApiCache.Callback<Profile> {
            override fun onDataRetrieved(data: Profile, wasInCache: Boolean, e: Exception?) {
                data.provider = provider
                saveProfile(data)
                EventBus.getDefault().post(UserLoginEvent(context, data))
                callback.onSuccess(data)
            }

            override fun onDataNotRetrieved(e: Exception?) {
                // Only errors flagged as displayable are passed on with their description
                var errorDescription: String? = null
                if (e is HttpErrorException) {
                    try {
                        // The HTTP error body is read as JSON into Error. If it cannot be parsed,
                        // the IOException is swallowed and the caller gets a null message.
                        val error = ObjectMapper().readValue(e.body, Error::class.java)
                        // For example, a body whose error field is "other_error" yields
                        // onError(null), while "displayable_error" forwards its errorDescription.
                        if (error.error == "displayable_error") {
                            errorDescription = error.errorDescription
                        }
                    } catch (e: IOException) {
                    }

                }
                // Failures that are not HttpErrorException, such as a network exception, also end
                // here with a null message.
                callback.onError(errorDescription)
            }
        })
    }

    fun facebookLogin(context: Context, provider: FacebookProvider, activity : Activity, callback: LoginCallback) {
        // A fresh CallbackManager replaces any earlier one, so only the most recent facebookLogin
        // receives the results forwarded by onActivityResult.
        facebookCallbackManager = CallbackManager.Factory.create()
        // WEB_ONLY makes the SDK sign in through a web dialog rather than through the installed
        // Facebook app.
        FacebookLoginManager.getInstance().loginBehavior = LoginBehavior.WEB_ONLY
        FacebookLoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The login itself only yields an access token. This me request fetches the user
                // fields needed to build a Profile.
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { _, response ->
                    if (response.error == null) {
                        val mapper = ObjectMapper()
                        val facebookUser = mapper.readValue(response.rawResponse, FacebookUser::class.java)
                        val profile = Profile()
                        profile.providerType = "FACEBOOK"
                        // Each field is copied only when Facebook returned it, so a missing email
                        // or birthday keeps whatever Profile() set. The Facebook user id becomes
                        // the username.
                        facebookUser.id?.let { profile.username = it }
                        facebookUser.firstName?.let { profile.firstname = it }
                        facebookUser.lastName?.let { profile.lastname = it }
                        facebookUser.email?.let { profile.email = it }
                        facebookUser.birthday?.let { profile.birthdate = it }
                        profile.provider = provider
                        saveProfile(profile)
                        EventBus.getDefault().post(UserLoginEvent(context, profile))
                        callback.onSuccess(profile)
                    } else {
                        callback.onError()
                    }
                }
                val parameters = Bundle()
                // These are the Graph API field names whose raw response is mapped onto
                // FacebookUser above. email and birthday depend on the permissions requested
                // below.
                parameters.putString("fields", "id,first_name,last_name,email,birthday")
                request.parameters = parameters
                request.executeAsync()
            }

            // Cancellation and SDK errors both collapse to onError with no message. Neither posts
            // an event nor touches the cache.
            override fun onCancel() { callback.onError() }

            override fun onError(exception: FacebookException) { callback.onError() }
        })
        // Starts the sign-in UI. The outcome arrives only after the activity forwards its result
        // to onActivityResult.
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, listOf("email","public_profile", "user_birthday"))
    }

    /**
     * With no cached profile the caller gets "Not connected", and a provider of neither type gets
     * "Unknown provider". Neither case clears anything.
     */
    fun logout(context: Context, callback: LogoutCallback) {
        val profile = loadProfile()
        if (profile != null) {
            if (profile.provider is InAppProvider) {
                inAppLogout(context, profile, callback)
            } else if (profile.provider is FacebookProvider) {
                facebookLogout(context, profile, callback)
            } else {
                callback.onError("Unknown provider")
            }
        } else {
            callback.onError("Not connected")
        }
    }

    /**
     * Uses the same dispatch and error messages as logout, but refreshes the cached profile's
     * session instead of ending it.
     */
    fun token(context: Context, callback: TokenCallback) {
        val profile = loadProfile()
        if (profile != null) {
            if (profile.provider is InAppProvider) {
                inAppToken(context, profile, callback)
            } else if (profile.provider is FacebookProvider) {
                facebookToken(context, profile, callback)
            } else {
                callback.onError("Unknown provider")
            }
        } else {
            callback.onError("Not connected")
        }
    }

    /**
     * Only posts UserLoginCancelEvent. No cache or SDK state is changed here.
     */
    fun signalLoginCancel() {
        EventBus.getDefault().post(UserLoginCancelEvent())
    }

    class UserLoginCancelEvent

    /**
     * Posted after the profile is saved, so a subscriber calling loadProfile already sees the new
     * user.
     */
    data class UserLoginEvent(val context: Context, val profile: Profile)

    data class UserTokenEvent(val context: Context, val profile: Profile)

    /**
     * Posted before clearProfile in every logout branch, so subscribers can still read the
     * departing profile from the cache.
     */
    data class UserLogoutEvent(val context: Context, val profile: Profile)

    // endregion Public API

    // region In app connect

    fun inAppLogout(context: Context, profile: Profile, callback: LogoutCallback) {
        /**
         * specific is what the repository sends to the logout endpoint. When it is null, no
         * request is made and the local profile is just cleared and reported as a success.
         */
        val specific = profile.specific
        if (specific != null) {
            val provider = profile.provider as? InAppProvider
            if (provider != null) {
                // Whether the server call succeeds or fails, the event is posted and the local
                // profile cleared. Only the callback differs.
                repository.logout(provider.urlApiLogin, specific, object : ApiCache.Callback<ResponseBody> {
                    override fun onDataRetrieved(data: ResponseBody, wasInCache: Boolean, e: Exception?) {
                        EventBus.getDefault().post(UserLogoutEvent(context, profile))
                        clearProfile()
                        callback.onSuccess()
                    }

                    override fun onDataNotRetrieved(e: Exception?) {
                        EventBus.getDefault().post(UserLogoutEvent(context, profile))
                        clearProfile()
                        callback.onError()
                    }
                })
            } else {
                // Reached only by a direct call with a non-in-app provider, since logout
                // dispatches here only for InAppProvider. The profile is still cleared.
                EventBus.getDefault().post(UserLogoutEvent(context, profile))
                clearProfile()
                callback.onError()
            }
        } else {
            EventBus.getDefault().post(UserLogoutEvent(context, profile))
            clearProfile()
            callback.onSuccess()
        }
    }

    fun inAppToken(context: Context, profile: Profile, callback: TokenCallback) {
        val specific = profile.specific
        if (specific != null) {
            val provider = profile.provider as? InAppProvider
            if (provider != null) {
                repository.token(provider.urlApiLogin, specific, object : ApiCache.Callback<Profile> {
                    override fun onDataRetrieved(data: Profile, wasInCache: Boolean, e: Exception?) {
                        // The server's profile replaces the cached one but keeps the old provider,
                        // so later dispatch still works.
                        data.provider = profile.provider
                        saveProfile(data)
                        EventBus.getDefault().post(UserTokenEvent(context, data))
                        callback.onSuccess(data)
                    }

                    override fun onDataNotRetrieved(e: Exception?) {
                        if (e is HttpErrorException) {
                            // A 403 goes to onAccessForbidden, and any other failure, HTTP or not,
                            // goes to onError. In both cases the cached profile is kept.
                            if (e.code == 
                                    HttpURLConnection.HTTP_FORBIDDEN) {
                                callback.onAccessForbidden()
                            } else {
                                callback.onError()
                            }
                        } else {
                            callback.onError()
                        }
                    }
                })
            } else {
                callback.onError()
            }
        } else {
            // With no specific value, the cached profile is returned as it is, with no request,
            // save or event.
            callback.onSuccess(profile)
        }
    }

    // endregion In app connect

    // region Facebook connect

    fun facebookLogout(context: Context, profile: Profile, callback: LogoutCallback) {
        // The SDK logout runs only when a Facebook token is present. The local profile is cleared
        // and success reported either way.
        if (AccessToken.getCurrentAccessToken() != null) {
            FacebookLoginManager.getInstance().logOut()
        }
        EventBus.getDefault().post(UserLogoutEvent(context, profile))
        clearProfile()
        callback.onSuccess()
    }

    /**
     * No refresh is made for Facebook. The cached profile is returned unchanged, and no
     * UserTokenEvent is posted.
     */
    fun facebookToken(context: Context, profile: Profile, callback: TokenCallback) {
        callback.onSuccess(profile)
    }

    // endregion Facebook connect

    // region Cache

    fun saveProfile(profile: Profile) {
        // All three cache helpers share PROFILE_KEY, so at most one profile is stored and each
        // save replaces the last.
        CacheManager.getInstance().put(PROFILE_KEY, profile)
    }

    internal fun clearProfile() {
        CacheManager.getInstance().del(PROFILE_KEY)
    }

    fun loadProfile() : Profile? {
        // Returns null when nothing is stored under the key.
        return CacheManager.getInstance().get(PROFILE_KEY) as Profile?
    }

    // endregion Cache

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // region Callback

    interface LoginCallback {
        fun onSuccess(profile: Profile)
        /**
         * Defaults to null. Only inAppLogin and the dispatch in logout and token pass a message.
         */
        fun onError(message: String? = null)
    }

    interface LogoutCallback {
        fun onSuccess()
        fun onError(message: String? = null)
    }

    interface TokenCallback {
        fun onSuccess(profile: Profile)
        fun onError(message: String? = null)
        /**
         * Called only from inAppToken, for an HTTP 403 from the token endpoint.
         */
        fun onAccessForbidden()
    }

    // endregion Callback

    companion object {
        const val PROFILE_KEY = "PROFILE_KEY"
    }
}
