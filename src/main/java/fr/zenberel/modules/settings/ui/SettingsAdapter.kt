/*
 * Renders a list of settings items in a RecyclerView, choosing a row layout and view holder from
 * each item's runtime type. getItemViewType maps the item's class to a TYPE_ constant,
 * onCreateViewHolder maps that constant to a holder and layout, and onBindViewHolder calls the
 * holder's bind, which sets the name first. Clicks either run callbacks stored on the item
 * (action, selector, switch) or go to the Action passed in, which the host handles for text, URL
 * and sub-list rows. Selector and switch rows also write the new value back into the item, so a
 * later rebind shows the latest choice.
 */
package fr.zenberel.modules.settings.ui

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemSelector
import fr.zenberel.modules.common.settings.SettingsItemSubListSettings
import fr.zenberel.modules.common.settings.SettingsItemSwitch
import fr.zenberel.modules.common.settings.SettingsItemText
import fr.zenberel.modules.common.settings.SettingsItemUrl
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.settings.R

/**
 * action receives the clicks that need the host to open something; the inner holders reach it
 * through their link to the adapter.
 */
class SettingsAdapter(val action: Action) : ArrayListRecyclerAdapter<SettingsItem, SettingsAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The else branch serves TYPE_OTHER. Text, URL and sub-list rows reuse the action layout
        // and differ only in what bind attaches; for example a SettingsItemUrl gets type 3 and
        // becomes an UrlViewHolder over lp_settings_item_action.
        return when (viewType) {
            TYPE_SECTION -> SectionHeaderViewHolder(inflater.inflate(R.layout.lp_settings_section_header, parent, false))
            TYPE_ITEM_ACTION -> ActionViewHolder(inflater.inflate(R.layout.lp_settings_item_action, parent, false))
            TYPE_ITEM_TEXT -> TextViewHolder(inflater.inflate(R.layout.lp_settings_item_action, parent, false))
            TYPE_ITEM_URL -> UrlViewHolder(inflater.inflate(R.layout.lp_settings_item_action, parent, false))
            TYPE_ITEM_SELECTOR -> SelectorViewHolder(inflater.inflate(R.layout.lp_settings_item_selector, parent, false))
            TYPE_ITEM_SWITCH -> ToggleViewHolder(inflater.inflate(R.layout.lp_settings_item_switch, parent, false))
            TYPE_ITEM_SUB_LIST -> SubListViewHolder(inflater.inflate(R.layout.lp_settings_item_action, parent, false))
            else -> ItemViewHolder(inflater.inflate(R.layout.lp_settings_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        // The !! throws if getItem returns null for this position. Each holder casts the item to
        // the class its view type was chosen from, so this relies on getItemViewType and
        // onCreateViewHolder staying in step.
        holder.bind(item!!)
    }

    override fun getItemViewType(position: Int): Int {
        // The first matching is-check wins, which matters if one item class extends another;
        // anything unmatched becomes TYPE_OTHER and is shown as a plain name row.
        return when (getItem(position)) {
            is SettingsSectionHeader -> TYPE_SECTION
            is SettingsItemAction -> TYPE_ITEM_ACTION
            is SettingsItemText -> TYPE_ITEM_TEXT
            is SettingsItemUrl -> TYPE_ITEM_URL
            is SettingsItemSelector -> TYPE_ITEM_SELECTOR
            is SettingsItemSwitch -> TYPE_ITEM_SWITCH
            is SettingsItemSubListSettings -> TYPE_ITEM_SUB_LIST
            else -> TYPE_OTHER
        }
    }

    /**
     * Every layout inflated here must contain a TextView with id name; otherwise findViewById
     * returns null and the !! throws when the holder is created.
     */
    open inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById<TextView>(R.id.name)!!

        open fun bind(settingsItem: SettingsItem) {
            name.text = settingsItem.name
        }
    }

    /**
     * Headers only show their name through the base bind.
     */
    inner class SectionHeaderViewHolder(itemView: View) : ItemViewHolder(itemView)

    inner class ActionViewHolder(itemView: View) : ItemViewHolder(itemView) {

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)

            // The cast holds because this holder is only created for TYPE_ITEM_ACTION, which
            // getItemViewType gives only to SettingsItemAction.
            val settingsItemAction = settingsItem as SettingsItemAction

            // The listener is replaced on every bind, so a recycled row runs the callback of the
            // item it now shows.
            itemView.setOnClickListener { settingsItemAction.callback.invoke() }
        }
    }

    inner class TextViewHolder(itemView: View) : ItemViewHolder(itemView) {

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)

            val settingsItemText = settingsItem as SettingsItemText

            // The adapter does not show the text itself; it hands the title and content to the
            // host.
            itemView.setOnClickListener { action.onDisplayText(settingsItemText.name, settingsItemText.content) }
        }
    }

    inner class UrlViewHolder(itemView: View) : ItemViewHolder(itemView) {

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)

            val settingsItemUrl = settingsItem as SettingsItemUrl

            itemView.setOnClickListener { action.onOpenUrl(settingsItemUrl.name, settingsItemUrl.url) }
        }
    }

    inner class SubListViewHolder(itemView: View) : ItemViewHolder(itemView) {

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)

            val settingsItemSubListSettings = settingsItem as SettingsItemSubListSettings

            // Opening the nested list is left to the host, which receives the child items as they
            // are.
            itemView.setOnClickListener { action.onDisplaySubList(settingsItemSubListSettings.name, settingsItemSubListSettings.items) }
        }
    }

    inner class SelectorViewHolder(itemView: View) : ItemViewHolder(itemView) {

        val value: TextView = itemView.findViewById<TextView>(R.id.value)!!

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)

            val settingsItemSelector = settingsItem as SettingsItemSelector
            // Shows the current choice next to the name.
            value.text = settingsItemSelector.selectedOption.name
            // Shows the options in a dialog and applies the picked one
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val options = settingsItemSelector.options
                    val nameList = options.map { it.name }
                    val nameArray = nameList.toTypedArray()

                    val context = itemView.context
                    AlertDialog.Builder(context).also { dialogBuilder ->
                        dialogBuilder.setTitle(settingsItem.name)
                                .setItems(nameArray, object : DialogInterface.OnClickListener {
                                    // The picked index follows options in the order used to build
                                    // nameArray; if options changed while the dialog was open, it
                                    // could select a different entry or go out of range.
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        val option = settingsItemSelector.options[which]
                                        // The label and selectedOption are updated before the
                                        // callback runs, so the callback already sees the new
                                        // selection on the item.
                                        value.text = option.name
                                        settingsItemSelector.selectedOption = option
                                        settingsItemSelector.callback.invoke(option)
                                    }
                                })
                    }.create()
                            .show()
                }
            })
        }
    }

    inner class ToggleViewHolder(itemView: View) : ItemViewHolder(itemView) {

        val value: Switch = itemView.findViewById<Switch>(R.id.value)!!

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)

            val settingsItemSwitch = settingsItem as SettingsItemSwitch
            // Set from the item on each bind so a recycled row does not keep the previous item's
            // state.
            value.isChecked = settingsItemSwitch.isChecked
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The view is toggled first and its state is copied back, keeping the switch
                    // and the item in step; for example an unchecked row becomes checked,
                    // isChecked becomes true and the callback receives true.
                    value.toggle()
                    settingsItemSwitch.isChecked = value.isChecked
                    settingsItemSwitch.callback.invoke(settingsItemSwitch.isChecked)
                }
            })
        }
    }

    /**
     * Implemented by the host; title is the row's name and may be null.
     */
    interface Action {
        fun onOpenUrl(title: String?, url: String)
        fun onDisplayText(title: String?, content: String)
        fun onDisplaySubList(title: String?, items: List<SettingsItem>)
    }

    /**
     * View type ids; each must be distinct, since RecyclerView pools and reuses holders by these
     * values.
     */
    companion object {
        const val TYPE_OTHER = -1
        const val TYPE_SECTION = 0
        const val TYPE_ITEM_ACTION = 1
        const val TYPE_ITEM_TEXT = 2
        const val TYPE_ITEM_URL = 3
        const val TYPE_ITEM_SELECTOR = 4
        const val TYPE_ITEM_SWITCH = 5
        const val TYPE_ITEM_SUB_LIST = 6
    }
}
