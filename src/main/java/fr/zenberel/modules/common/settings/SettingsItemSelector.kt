/*
 * Settings row for one choice among options, with a mutable selectedOption and a callback that
 * takes an Option.
 */
package fr.zenberel.modules.common.settings

class SettingsItemSelector(
        name: String,
        val options: List<Option>,
        var selectedOption: Option,
        val callback: (Option) -> Unit
) : SettingsItem(name) {
    data class Option(
            val id: Int,
            val name: String
    )
}
