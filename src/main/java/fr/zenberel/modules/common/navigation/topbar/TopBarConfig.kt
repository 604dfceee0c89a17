/*
 * Holds mutable top-bar settings. The defaults give a visible bar with a white background and
 * black content, a white status bar with dark texts, and a back navigation icon.
 */
package fr.zenberel.modules.common.navigation.topbar

import android.graphics.Color

data class TopBarConfig(
        var isVisible: Boolean = true,
        var title: String? = null,
        var topImage: String? = null,
        var topBarBackgroundColor: Int = Color.WHITE,
        var topBarContentColor: Int = Color.BLACK,
        var statusBarBackgroundColor: Int = Color.WHITE,
        var hasDarkStatusBarTexts: Boolean = true,
        var navigationIconType: NavigationIconType = TopBarConfig.NavigationIconType.BACK) {


    enum class NavigationIconType {
        NOTHING,
        BACK,
        CONFIG_ICON
    }
}
