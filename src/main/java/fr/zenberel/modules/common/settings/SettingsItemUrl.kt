/*
 * Settings row pairing a display name with a URL string.
 */
package fr.zenberel.modules.common.settings

class SettingsItemUrl(
        name: String,
        val url: String
) : SettingsItem(name)
