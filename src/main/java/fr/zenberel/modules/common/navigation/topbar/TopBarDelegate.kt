/*
 * Drives the activity's toolbar and status bar from the top bar configuration of the fragment
 * being shown. The delegate binds the toolbar as the support action bar when it is built. Each
 * call to update then applies, in order, the status bar color and text mode, shows the bar,
 * rebuilds the options menu, and sets the image or title, the colors, the navigation icon and
 * finally the visibility. The companion's static helpers tint menu icons and toggle status bar
 * flags; update uses some of them, and any activity can call them directly. Picasso loads images
 * asynchronously, so the title, image and navigation icon can still change after update returns.
 */
package fr.zenberel.modules.common.navigation.topbar

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import fr.zenberel.modules.common.AbstractActivity
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.utils.DrawableUtils
import fr.zenberel.modules.common.utils.PicassoUtil
import fr.zenberel.modules.common.utils.StringUtils

/**
 * Looks up its views in init, so create it only after the activity's content view is set.
 */
class TopBarDelegate(private val activity: AbstractActivity) {

    private val toolbar: Toolbar
    /**
     * Nullable because a layout may have no topImage view; in that case the title text is always
     * used.
     */
    private val topImageView: ImageView?
    private lateinit var target: Target

    init {
        // Throws if the layout has no toolbar view.
        toolbar = activity.findViewById(R.id.toolbar)!!
        topImageView = activity.findViewById(R.id.topImage)
        activity.setSupportActionBar(toolbar)
    }

    fun update(fragment: AbstractModuleFragment) {
        val config = fragment.topBarConfig

        setStatusBarColor(activity, config.statusBarBackgroundColor)
        setStatusBarText(activity, config.hasDarkStatusBarTexts)

        // Shown before the config is applied; the visibility check at the end may hide it again.
        showTopBar()
        // Forces the options menu to be rebuilt for the newly shown fragment.
        activity.invalidateOptionsMenu()

        // Top image / title
        setTopImageOrTitle(config.topImage, config.title)
        // Colors
        toolbar.setBackgroundColor(config.topBarBackgroundColor)
        toolbar.setTitleTextColor(config.topBarContentColor)
        // Navigation drawable icon
        setNavigationIcon(config.navigationIconType, config.topBarContentColor)
        if (config.isVisible) {
            showTopBar()
        } else {
            hideTopBar()
        }
    }

    private fun setTopImageOrTitle(topImage: String?, title: String?) {
        // The image wins only when the URL is non-empty and the image view exists; otherwise the
        // text title is set at once.
        if (StringUtils.hasLength(topImage) && topImageView != null) {
            Picasso.get().load(topImage).into(topImageView, object : Callback {
                override fun onSuccess() {
                    topImageView.visibility = View.VISIBLE
                    // Clears the text so it does not overlap the loaded image.
                    toolbar.title = ""
                }

                // A failed load falls back to the text title.
                override fun onError(e: Exception) {
                    setTitle(title)
                }
            })
        } else {
            setTitle(title)
        }
    }

    private fun setTitle(title: String?) {
        // INVISIBLE, unlike GONE, keeps the image's layout space.
        topImageView?.visibility = View.INVISIBLE
        // A null title leaves the previous toolbar title in place.
        if (title != null) {
            toolbar.title = title
        }
    }

    private fun setNavigationIcon(navigationIconType: TopBarConfig.NavigationIconType, iconColor: Int) {
        val res = toolbar.resources
        // The overflow icon is tinted for every navigation type, including NOTHING.
        toolbar.overflowIcon = DrawableUtils.getTintedDrawable(res, R.drawable.ic_action_overflow, iconColor)
        when(navigationIconType) {
            TopBarConfig.NavigationIconType.BACK -> {
                toolbar.setNavigationIcon(DrawableUtils.getTintedDrawable(res, R.drawable.ic_arrow_left, iconColor))
                toolbar.setNavigationOnClickListener {
                    activity.onBackPressed()
                }
            }

            TopBarConfig.NavigationIconType.CONFIG_ICON -> {
                // Only the configured icon at index 0 is used, and a null there clears the
                // navigation icon.
                val leftNavigationIcon = Config.getInstance().topBar.getIcon(0)
                if (leftNavigationIcon != null) {
                    val creator = leftNavigationIcon.icon.load(toolbar.context, true)
                    if (creator != null) {
                        // Kept in a field because Picasso holds targets weakly, and a local target
                        // could be collected before the bitmap arrives.
                        target = object : Target {

                            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                toolbar.navigationIcon = DrawableUtils.getTintedDrawable(BitmapDrawable(res, bitmap), iconColor)
                            }

                            // A failed load leaves the previous navigation icon showing.
                            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                        }

                        // Sized to the nav icon dimension and tinted by the transformation, then
                        // tinted again when set in onBitmapLoaded.
                        creator.resizeDimen(R.dimen.lp_common_nav_icon_size, R.dimen.lp_common_nav_icon_size)
                            .transform(PicassoUtil.tintTransformation(iconColor))
                            .centerInside()
                            .into(target)
                    } else {
                        // With no loader for the icon, the drawer icon is shown instead.
                        toolbar.navigationIcon = DrawableUtils.getTintedDrawable(res, R.drawable.ic_nav_drawer, iconColor)
                    }

                    // Set whether or not the image loads; a click does nothing unless the activity
                    // implements NavigationListener.
                    toolbar.setNavigationOnClickListener {
                        if (activity is NavigationListener) {
                            activity.startModule(leftNavigationIcon.source, true)
                        }
                    }
                } else {
                    toolbar.navigationIcon = null
                }
            }

            // The else branch changes nothing, so the previous icon and click listener stay.
            TopBarConfig.NavigationIconType.NOTHING -> toolbar.navigationIcon = null

            else -> {
            }
        }
    }

    /**
     * Hides the toolbar's parent container with GONE; nothing happens if the parent is not a View.
     */
    fun hideTopBar() {
        (toolbar.parent as? View)?.visibility = View.GONE
    }

    private fun showTopBar() {
        (toolbar.parent as? View)?.visibility = View.VISIBLE
    }

    companion object {

        @JvmStatic
        fun colorMenuIcons(activity: Activity, menu: Menu) {
            // Reads the navbar color from the theme, defaulting to black when unset; the typed
            // array must be recycled after use.
            val array = activity.obtainStyledAttributes(intArrayOf(R.attr.zenberel_color_navbar))
            val color = array.getColor(0, Color.BLACK)
            array.recycle()
            colorMenuIcons(menu, color)
        }

        @JvmStatic
        fun colorMenuIcons(fragment: AbstractModuleFragment, menu: Menu) {
            colorMenuIcons(menu, fragment.topBarConfig.topBarContentColor)
        }

        @JvmStatic
        private fun colorMenuIcons(menu: Menu, @ColorInt color: Int) {
            // Counts down with post-decrement, so a size of 3 visits items 2, 1 and 0, and an
            // empty menu never enters the loop.
            var i = menu.size()
            while (i-- > 0) {
                val menuItem = menu.getItem(i)
                menuItem.icon = DrawableUtils.getTintedDrawable(menuItem.icon, color)
            }
        }


        @JvmStatic
        fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
            val window = activity.window
            // This flag must be set for the status bar color to be drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor = color
        }

        @JvmStatic
        fun setStatusBarText(activity: Activity, hasDarkText: Boolean) {
            // The light status bar flag exists only from API 23; older devices keep their default
            // text color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                val decorView = window.decorView
                val viewVisibility = decorView.systemUiVisibility
                if (hasDarkText) {
                    decorView.systemUiVisibility = viewVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    // Clears only the light flag and keeps every other visibility bit.
                    decorView.systemUiVisibility = viewVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }

        @JvmStatic
        fun hideStatusBar(activity: Activity) {
            val decorView = activity.window.decorView
            // Hide the status bar.
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
            // Adds a translucent status bar on top of the fullscreen layout flags.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        @JvmStatic
        fun displayStatusBar(activity: Activity) {
            val decorView = activity.window.decorView
            // Show the status bar.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv() and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv() and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            // Undoes hideStatusBar by clearing the same three flags and the translucent window
            // flag.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

    }

}
