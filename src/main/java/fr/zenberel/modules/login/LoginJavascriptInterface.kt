/*
 * Exposes login to JavaScript running in a WebView: authenticate, logout and token each check the
 * stored profile through LoginManager and answer the page through the base class callback helpers.
 * When an interactive login is needed, the two callback fields are set to answer the pending call,
 * the login fragment is opened on the hosting activity and the bridge registers on EventBus. The
 * first login or cancel event then unregisters it and fires the matching callback. The fields must
 * be assigned before openLoginModule runs, because the event handlers read them.
 */
package fr.zenberel.modules.login

import android.content.ContextWrapper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.ModuleFragmentListener
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.ui.LoginFragment_

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginJavascriptInterface(webView: WebView, moduleKey: String) : BaseJavascriptInterface(webView, moduleKey) {

    private val manager = LoginManager()
    /**
     * Set by authenticate or by the forbidden branch of token just before the login screen opens;
     * a later call overwrites an earlier one, so only the most recent pending call is answered by
     * the event.
     */
    private var loginCanceledCallback: (() -> Any?)? = null
    private var loginSucceedCallback: ((Profile) -> Any?)? = null

    init {
        // Applies the REST converter's Jackson configuration to the inherited jsonMapper used when
        // answering the page.
        CustomJacksonHttpMessageConverter.configureObjectMapper(jsonMapper)
    }

    /**
     * Runs on the main thread; the bridge only listens once authenticate or token opened the
     * login screen, and stops at the first login or cancel, which answers that call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginManager.UserLoginEvent) {
        EventBus.getDefault().unregister(this)
        loginSucceedCallback?.invoke(event.profile)
    }

    /**
     * Cancel counterpart: unregistering first means a later event no longer reaches this bridge
     * until openLoginModule registers it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginManager.UserLoginCancelEvent) {
        EventBus.getDefault().unregister(this)
        loginCanceledCallback?.invoke()
    }

    @JavascriptInterface
    fun authenticate() {
        // A stored profile means the user is already logged in, so the call is answered at once
        // with it; only when it is null does a login screen open.
        val profile = manager.loadProfile()
        when (profile) {
            null -> {
                loginSucceedCallback = { p ->
                    callCallback("authenticate", p)
                }
                loginCanceledCallback = {
                    callCallbackWithoutArg("authenticate")
                }
                // Takes the first configured source under the key "login"; with none, the call is
                // answered with an error message instead.
                val source = Config.getInstance().getFirstSourceForKey("login")
                if (source != null) {
                    openLoginModule(source)
                } else {
                    callCallbackWithError("authenticate", "No login module")
                }
            }
            else -> {
                callCallback(profile)
            }
        }
    }

    @JavascriptInterface
    fun logout() {
        // With no stored profile there is nothing to log out, so the call is answered immediately
        // with no argument.
        when (manager.loadProfile()) {
            null -> {
                callCallbackWithoutArg()
            }
            else -> {
                manager.logout(webView.context, object : LoginManager.LogoutCallback {
                    override fun onSuccess() {
                        callCallbackWithoutArg("logout")
                    }

                    override fun onError(message: String?) {
                        // A null error message is sent to the page as an empty string.
                        callCallbackWithError("logout", message ?: "")
                    }
                })
            }
        }
    }

    @JavascriptInterface
    fun token() {
        when (manager.loadProfile()) {
            null -> {
                callCallbackWithoutArg()
            }
            else -> {
                // Answers with the profile LoginManager returns; on onAccessForbidden it falls
                // back to an interactive login whose result answers this same token call.
                manager.token(webView.context, object : LoginManager.TokenCallback {
                    override fun onSuccess(profile: Profile) {
                        callCallback("token", profile)
                    }

                    override fun onError(message: String?) {
                        callCallbackWithError("token", message ?: "")
                    }

                    override fun onAccessForbidden() {
                        loginSucceedCallback = { p ->
                            callCallback("token", p)
                        }
                        loginCanceledCallback = {
                            callCallbackWithoutArg("token")
                        }
                        val source = Config.getInstance().getFirstSourceForKey("login")
                        if (source != null) {
                            openLoginModule(source)
                        } else {
                            callCallbackWithError("token", "No login module")
                        }
                    }
                })
            }
        }
    }

    /**
     * When neither the context nor its base context is a ModuleFragmentListener, or the builder is
     * not a login fragment builder, nothing opens, the bridge does not register and no callback
     * fires.
     */
    private fun openLoginModule(source: Source) {
        var context = webView.context
        // Unwrap to reach the hosting activity, unless the context already is that activity
        if (context is ContextWrapper && context !is ModuleFragmentListener) {
            context = context.baseContext
        }
        if (context is ModuleFragmentListener) {
            val fragmentBuilder = source.getFactory().getFragmentBuilder(context, source)
            if (fragmentBuilder is LoginFragment_.FragmentBuilder_) {
                fragmentBuilder.sourceIdToLaunch(source.id)
                fragmentBuilder.displayInformationMessage(true)
                // EventBus throws when the same subscriber registers twice, so the guard covers a
                // second login request made while one is still pending.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this)
                }
                context.openFragment(fragmentBuilder.build())
            }
        }
    }
}
