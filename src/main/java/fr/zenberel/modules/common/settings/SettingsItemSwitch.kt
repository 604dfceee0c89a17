/*
 * Settings row holding a mutable on/off state and a callback that takes a Boolean.
 */
package fr.zenberel.modules.common.settings

class SettingsItemSwitch(
        name: String,
        var isChecked: Boolean,
        val callback: (Boolean) -> Unit
) : SettingsItem(name)
