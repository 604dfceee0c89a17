/*
 * Abstract base for settings rows; every subclass passes a display name.
 */
package fr.zenberel.modules.common.settings

abstract class SettingsItem(val name: String)
