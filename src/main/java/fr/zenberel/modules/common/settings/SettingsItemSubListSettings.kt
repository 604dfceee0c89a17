/*
 * Settings row grouping a nested list of settings items under one name.
 */
package fr.zenberel.modules.common.settings

class SettingsItemSubListSettings(
        name: String,
        val items: List<SettingsItem>
) : SettingsItem(name)
