/*
 * Settings item that carries nothing but its name.
 */
package fr.zenberel.modules.common.settings

class SettingsSectionHeader(name: String) : SettingsItem(name)
