/*
 * Factory for the "login" module: it builds the login fragment from the source's settings,
 * supplies a section for the app settings screen and creates the JavaScript bridge. The connection
 * state is read afresh from the profile stored by LoginManager on each call. So whenever a profile
 * exists, no fragment builder is returned and the settings entry offers logout; otherwise the
 * entry starts the login module.
 */
package fr.zenberel.modules.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.ui.LoginFragment_

import org.androidannotations.api.builder.FragmentBuilder

class ModuleLoginFactory : BaseModuleFactory() {

    override fun getKey(): String {
        return "login"
    }

    fun launchOnStartup(args: Source): Boolean {
        // Defaults to false when the source has no such key.
        return args.getBoolean("launchOnStartup", false)
    }

    override fun buildFragmentBuilder(context: Context, args: Source): FragmentBuilder<*, out AbstractModuleFragment>? {
        // Returns null while a profile is stored, so no login screen is built for a connected
        // user; the image settings default to empty strings.
        return if (isConnected(args)) null else {
            val backgroundImage = args.getString("backgroundImage", "")
            val headerImage = args.getString("headerImage", "")
            val backgroundColor = ColorUtils.parseColor(args.getString("backgroundColor"))
            LoginFragment_.builder()
                .backgroundColor(backgroundColor)
                .backgroundImage(backgroundImage)
                .headerImage(headerImage)
        }
    }

    override fun getModuleSettings(activity: Activity, args: Source): List<SettingsItem> {
        val sectionTitle = activity.getString(R.string.lp_login_settings_section_title)
        val sectionHeader = SettingsSectionHeader(sectionTitle)
        val profile = getProfile(args)
        return if (profile != null) {
            LoginManager().loadProfile()
            // Labelled with the user's full name; tapping asks for confirmation before logging
            // out.
            val action = SettingsItemAction(profile.fullname) {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.lp_login_settings_logout_confirmation_msg)
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        LoginManager().logout(activity.applicationContext, object : LoginManager.LogoutCallback {
                            // After logout the app's launch intent is started with CLEAR_TOP and
                            // CLEAR_TASK, which clears the existing task so that no screen from
                            // the logged in session stays on the back stack.
                            override fun onSuccess() {
                                // When the package has no launch intent, the safe call skips the
                                // restart.
                                activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    activity.startActivity(this)
                                }
                            }

                            // A failed logout is only logged; the app restarts the same way as on
                            // success.
                            override fun onError(message: String?) {
                                Logger.warn("Error during logout: $message")
                                activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    activity.startActivity(this)
                                }
                            }
                        })
                    }
                    .setNegativeButton(android.R.string.no, null)
                    .create()
                    .show()
            }
            listOf(sectionHeader, action)
        } else {
            // Without a profile the entry starts this module, but only when the activity
            // implements NavigationListener; otherwise the tap does nothing.
            val action = SettingsItemAction(activity.getString(R.string.lp_login_settings_login)) {
                (activity as? NavigationListener)?.let {
                    it.startModule(args, false)
                }
            }
            listOf(sectionHeader, action)
        }
    }

    override fun getJavascriptInterface(webView: WebView): BaseJavascriptInterface {
        // Each call builds a new bridge under the "login" key.
        return LoginJavascriptInterface(webView, getKey())
    }

    private fun getProfile(arg: Source): Profile? {
        return LoginManager().loadProfile()
    }

    /**
     * True whenever LoginManager returns a stored profile.
     */
    fun isConnected(args: Source): Boolean {
        return getProfile(args) != null
    }
}
