/*
 * Builds a bottom navigation bar from the bottomBar section of Config when the delegate is
 * created. It adds one icon holder for each icon that has an image URL, with a text label when the
 * icon has a title. Tapping an icon starts its source module through the activity, but only when
 * the activity implements NavigationListener. The sources list records the source of each icon
 * shown, and update and contains check a source id against that list.
 */
package fr.zenberel.modules.common.navigation.bottombar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fr.zenberel.modules.common.AbstractActivity
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.navigation.ModuleIconBinder
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.utils.StringUtils

class BottomBarDelegate constructor(private val activity: AbstractActivity) {
    /**
     * The activity's layout must already hold a ViewGroup with this id, because a missing or
     * differently typed view makes the cast throw.
     */
    var bottomBar: ViewGroup = activity.findViewById<View>(R.id.bottomBar) as ViewGroup
    private val bottomBarIcons = ModuleIconBinder()
    val sources = ArrayList<Source>()

    private val iconClickListener = object : ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> {
        override fun onItemClick(position: Int, data: Config.BarIcon?) {
            if (data != null && activity is NavigationListener) {
                activity.startModule(data.source, true)
            }
        }
    }

    init {
        // The bar shows the icons of the configuration loaded now, none of an earlier one.
        bottomBar.removeAllViews()
        val config = Config.getInstance().bottomBar
        if (!config.isEmpty) {
            val inflater = LayoutInflater.from(activity)
            val iconNumber = config.iconNumber
            // Slots where getIcon returns null, or whose icon has no image URL, are skipped, so
            // sources can hold fewer entries than iconNumber.
            for (i in 0..iconNumber - 1) {
                val icon = config.getIcon(i)
                if (icon != null && StringUtils.hasLength(icon.icon.url)) {
                    val iconName = icon.title?.get()
                    // A title with text selects the holder layout with a name label; otherwise the
                    // layout without text is used.
                    val iconHolder = if (StringUtils.hasLength(iconName)) {
                        val iconHolder = inflater.inflate(
                                R.layout.lp_app_bottom_navbar_icon_holder_with_text, bottomBar, false) as ViewGroup
                        iconHolder.findViewById<TextView>(R.id.name)!!.text = iconName
                        iconHolder
                    } else {
                        inflater.inflate(
                                R.layout.lp_app_bottom_navbar_icon_holder_without_text, bottomBar, false) as ViewGroup
                    }
                    bottomBar.addView(iconHolder)
                    // Index 0 puts the icon view before the label inside the holder, which is
                    // already attached to bottomBar.
                    iconHolder.addView(bottomBarIcons.getView(iconHolder, icon, iconClickListener), 0)
                    sources.add(icon.source)
                }
            }

            // The bar becomes visible whenever the config is non-empty, even if every icon was
            // skipped.
            bottomBar.visibility = View.VISIBLE
        } else {
            bottomBar.visibility = View.GONE
        }
    }

    /**
     * A source id that is not among the shown icons hides the bar and leaves the earlier selection
     * in bottomBarIcons untouched.
     */
    fun update(sourceId: Long) {
        if(sources.firstOrNull { it.id == sourceId } != null) {
            bottomBar.visibility = View.VISIBLE
            bottomBarIcons.selectedSource = sourceId
        } else {
            bottomBar.visibility = View.GONE
        }
    }

    /**
     * Enables the "sourceId in delegate" syntax, using the same lookup as update but without
     * touching the views.
     */
    operator fun contains(sourceId: Long): Boolean {
        return sources.firstOrNull() { source -> source.id == sourceId } != null
    }

    /**
     * Passes the id to the icon binder without checking it against sources.
     */
    fun refresh(sourceId: Long) {
        bottomBarIcons.refresh(sourceId)
    }
}
