package fr.zenberel.modules.common.settings

/**
 * Entry that runs callback when tapped.
 */
class SettingsItemAction(
        name: String,
        val callback: () -> Unit
) : SettingsItem(name)
