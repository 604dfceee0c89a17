/*
 * Gives JavaScript in a WebView a bridge method that sends the selected app ids held by
 * ConfigLoaderManager back through the base class's callback.
 */
package fr.zenberel.modules.appswitch

import android.webkit.JavascriptInterface
import android.webkit.WebView

import fr.zenberel.modules.appswitch.core.AppSwitchManager
import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.config.ConfigLoaderManager

class AppSwitchJavascriptInterface(webView: WebView, moduleKey: String) : BaseJavascriptInterface(webView, moduleKey) {

    private val manager = AppSwitchManager()

    @JavascriptInterface
    fun getSelectedAppIds() {
        callCallback(ConfigLoaderManager.getSelectedAppIds())
    }
}
