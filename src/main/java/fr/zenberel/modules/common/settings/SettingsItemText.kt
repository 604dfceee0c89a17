/*
 * Settings row pairing a display name with fixed text content.
 */
package fr.zenberel.modules.common.settings

class SettingsItemText(
        name: String,
        val content: String
) : SettingsItem(name)
