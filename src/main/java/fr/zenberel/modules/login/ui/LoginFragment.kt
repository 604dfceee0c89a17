/*
 * Shows a login form whose options come from a server configuration, and closes itself once the
 * user logs in or skips. afterViews styles the screen from fragment arguments and calls
 * loadConfiguration. That method fetches a Configuration through LoginManager and hands it to
 * setConfiguration on the UI thread, which reveals buttons and wires listeners for each provider.
 * Login clicks go to inAppLogin or facebookLogin; these set a loading state, delegate to the
 * manager and, on success, call onLoginSuccess. The UIStateDelegate switches between loading, data
 * and error views and must exist before any of these calls.
 */
package fr.zenberel.modules.login.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import com.squareup.picasso.Picasso

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.modules.login.R
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration
import fr.zenberel.modules.login.core.model.config.FacebookProvider
import fr.zenberel.modules.login.core.model.config.InAppProvider

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.ViewById

@EFragment(R.layout.lp_login_fragment)
open class LoginFragment : AbstractModuleFragment() {

    /**
     * There is one manager per fragment. It gets the source id in afterViews and runs
     * configuration loading, logins, cancel signals and activity results.
     */
    protected val manager = LoginManager()

    /**
     * AndroidAnnotations injects these fields from the fragment arguments before afterViews runs;
     * fields with defaults keep them when an argument is not given.
     */
    @FragmentArg
    @JvmField
    protected var backgroundColor: Int = Color.WHITE

    @FragmentArg
    protected lateinit var backgroundImage: String

    @FragmentArg
    protected lateinit var headerImage: String

    @FragmentArg
    @JvmField
    protected var displayInformationMessage: Boolean = false

    /**
     * When true, the top bar is hidden, and a non-mandatory configuration shows a pass button that
     * lets the user skip login.
     */
    @FragmentArg @JvmField
    protected var isInSplashScreen: Boolean = false

    /**
     * Zero means there is no follow-up screen, so onLoginSuccess only removes this fragment.
     */
    @FragmentArg @JvmField
    protected var sourceIdToLaunch: Long = 0

    /**
     * Stays null until the first configuration arrives; onBackPressed reads its mandatory flag, so
     * back does nothing before then.
     */
    private var configuration: Configuration? = null

    /**
     * Keeps the last InAppProvider seen in setConfiguration; the login button uses the provider
     * captured by its own listener instead.
     */
    private var inAppProvider: InAppProvider? = null

    /**
     * Nullable: when the layout has no retryButton view, no retry listener is set.
     */
    @ViewById
    @JvmField
    protected var retryButton: View? = null

    /**
     * Created in afterViews. Every state change goes through it, so loadConfiguration and the
     * login methods must not run before afterViews.
     */
    private lateinit var stateDelegate: UIStateDelegate

    // Views of lp_login_fragment, looked up on each use.
    private val background get() = requireView().findViewById<ImageView>(R.id.background)!!
    private val header get() = requireView().findViewById<ImageView>(R.id.header)!!
    private val info get() = requireView().findViewById<View>(R.id.info)!!
    private val username get() = requireView().findViewById<EditText>(R.id.username)!!
    private val password get() = requireView().findViewById<EditText>(R.id.password)!!
    private val login_btn get() = requireView().findViewById<View>(R.id.login_btn)!!
    private val pass_btn get() = requireView().findViewById<View>(R.id.pass_btn)!!
    private val forgetPassword_btn get() = requireView().findViewById<View>(R.id.forgetPassword_btn)!!
    private val signin_btn get() = requireView().findViewById<View>(R.id.signin_btn)!!
    private val facebook_login_btn get() = requireView().findViewById<View>(R.id.facebook_login_btn)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_login_fragment)
    }

    /**
     * Every result goes to the manager first, then to the default fragment handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.manager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setupTopBarConfig(context: Context?) {
        super.setupTopBarConfig(context)
        // In splash screen mode the bar gets an empty title and is hidden.
        if (this.isInSplashScreen) {
            this.topBarConfig.title = ""
            this.topBarConfig.isVisible = false
        }
    }

    @AfterViews
    protected fun afterViews() {
        // This is built first because loadConfiguration, called at the end of this method, sets
        // its state right away.
        stateDelegate = UIStateDelegate(this.view, R.id.data)
        // sourceId comes from AbstractModuleFragment, and the manager needs it before
        // getConfiguration is called below.
        manager.sourceId = this.sourceId

        // The color is always set; when a background image is given, it is drawn over the color.
        background.setBackgroundColor(this.backgroundColor)

        if (this.backgroundImage.isNotEmpty()) {
            // fit() waits until the view has a measured size, then centerCrop fills it and crops
            // the overflow.
            Picasso.get()
                .load(this.backgroundImage)
                .fit()
                .centerCrop()
                .into(background)
        }

        if (this.headerImage.isNotEmpty()) {
            // centerInside keeps the whole header image visible within the view bounds.
            Picasso.get()
                .load(this.headerImage)
                .fit()
                .centerInside()
                .into(header)
        }

        info.visibility = if (!this.displayInformationMessage) View.GONE else View.VISIBLE

        // The "done" key on the password field triggers the login button
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login_btn.performClick()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling
            // still runs.
            false
        }

        // Retry reruns the whole configuration load, including the LOADING state.
        retryButton?.setOnClickListener { loadConfiguration() }

        this.loadConfiguration()

    }

    fun loadConfiguration() {
        // LOADING comes first so the user sees progress; both callbacks leave it, either through
        // setConfiguration or through an error view.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)
        manager.getConfiguration(object : ApiCache.Callback<Configuration> {
            override fun onDataRetrieved(
                data: Configuration,
                wasInCache: Boolean,
                e: Exception?
            ) {
                // Cached and fresh data are handled the same way. Answers come on the network thread.
                activity?.runOnUiThread { this@LoginFragment.setConfiguration(data) }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                // If the fragment no longer has an activity, this error update is dropped.
                activity?.runOnUiThread { stateDelegate.error(resources.getString(R.string.rest_errorGeneric)) }
            }
        })
    }

    /**
     * Applies a loaded configuration to the form; buttons are only ever made visible here, never
     * hidden again. Example: mandatory false in splash mode, an InAppProvider with urlSignin set
     * and urlForgotPassword empty, plus a FacebookProvider, shows the pass, sign-in and Facebook
     * buttons and keeps forgot-password hidden.
     */
    fun setConfiguration(configuration: Configuration) {
        this.configuration = configuration

        if (!configuration.mandatory && isInSplashScreen) {
            pass_btn.visibility = View.VISIBLE
            pass_btn.setOnClickListener { passLogin() }
        }

        // Providers of other types are skipped. With several InAppProviders, the last one sets
        // inAppProvider and the login button's listener; with none, the login button gets no
        // listener.
        configuration.providers.forEach { provider ->
            when (provider) {
                is InAppProvider -> {
                    this.inAppProvider = provider
                    if (provider.urlForgotPassword.isNotEmpty()) {
                        forgetPassword_btn.visibility = View.VISIBLE
                        forgetPassword_btn.setOnClickListener {
                            val fragment = WebViewFragment_.builder()
                                .url(provider.urlForgotPassword)
                                .overrideTitle(null)
                                .alwaysHideActionBar(true)
                                .build()
                            showUi(fragment, 0)
                        }
                    }
                    if (provider.urlSignin.isNotEmpty()) {
                        signin_btn.visibility = View.VISIBLE
                        signin_btn.setOnClickListener {
                            val fragment = WebViewFragment_.builder()
                                .url(provider.urlSignin)
                                .overrideTitle(null)
                                .alwaysHideActionBar(true)
                                .build()
                            showUi(fragment, 0)
                        }
                    }
                    // The listener captures this provider, not the inAppProvider field.
                    login_btn.setOnClickListener { this.inAppLogin(provider) }
                }
                is FacebookProvider -> {
                    facebook_login_btn.visibility = View.VISIBLE
                    facebook_login_btn.setOnClickListener { this.facebookLogin(provider) }
                }
            }
        }
        // DATA is set only after every provider has been applied.
        stateDelegate.setState(UIStateDelegate.UIState.DATA)
    }

    /**
     * Signals the cancel to the manager before removing the fragment; onBackPressed does the same
     * with a larger removal count.
     */
    fun passLogin() {
        this.manager.signalLoginCancel()
        removeFragment(1)
    }

    /**
     * Reads the field text when the button is clicked; context!! requires the fragment to be
     * attached.
     */
    fun inAppLogin(inAppProvider: InAppProvider) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)
        this.manager.inAppLogin(this.context!!, inAppProvider, username.text.toString(), password.text.toString(), object : LoginManager.LoginCallback {
            override fun onError(message: String?) {
                // On error the form comes back with its input kept, then a dialog explains the
                // failure. Answers come on the network thread.
                activity?.runOnUiThread {
                    stateDelegate.setState(UIStateDelegate.UIState.DATA)
                    DialogUtils.showErrorDialog(context, message ?: resources.getString(R.string.lp_login_in_app_error))
                }
            }

            // The profile is not used here; the call only logs and then moves on to onLoginSuccess
            // on the UI thread.
            override fun onSuccess(profile: Profile) {
                Logger.info("In app login")
                activity?.runOnUiThread { onLoginSuccess() }
            }
        })
    }

    /**
     * The manager needs the hosting activity, so when there is none no login starts.
     */
    fun facebookLogin(provider: FacebookProvider) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)
        activity?.let {
            this.manager.facebookLogin(context!!, provider, it, object : LoginManager.LoginCallback {
                override fun onError(message: String?) {
                    activity?.runOnUiThread {
                        stateDelegate.setState(UIStateDelegate.UIState.DATA)
                        // A null message falls back to the Facebook-specific error string.
                        DialogUtils.showErrorDialog(context, message ?: resources.getString(R.string.lp_login_facebook_error))
                    }
                }

                override fun onSuccess(profile: Profile) {
                    Logger.info("Facebook login")
                    activity?.runOnUiThread { onLoginSuccess() }
                }
            })
        }
    }

    /**
     * Example: with sourceIdToLaunch 0, this fragment is just removed. With a nonzero id, the
     * source must exist, its factory must give a builder and the build must be non-null. Only then
     * is this fragment removed and the new one opened, and the early return skips the removal at
     * the end.
     */
    private fun onLoginSuccess() {
        if (sourceIdToLaunch != 0L) {
            context?.let { context ->
                val source = Config.getInstance().getSource(this.sourceIdToLaunch)
                if (source != null) {
                    source.factory.getFragmentBuilder(context, source)?.let {
                        (it.build() as AbstractModuleFragment?)?.let { fragment ->
                            this.removeFragment(1)
                            this.openFragment(fragment)
                            return
                        }
                    }
                }
            }
        }
        // Reached on every path that did not open a follow-up fragment.
        this.removeFragment(1)
    }

    /**
     * Always returns true, so the back press is always consumed. A null configuration gives null,
     * not false, so nothing happens until one has loaded, and a mandatory configuration also
     * blocks back.
     */
    override fun onBackPressed(): Boolean {
        // if login is not mandatory backpress emit event to cancel
        if (this.configuration?.mandatory == false) {
            this.manager.signalLoginCancel()
            removeFragment(2)
        }
        return true
    }
}
