/*
 * Registers the settings module under the key "settings" and turns its config Source into a
 * settings fragment builder, passing the localized "cgu" value and the "editor_info" string as
 * arguments.
 */
package fr.zenberel.modules.settings

import android.content.Context
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.LocalizedString
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.settings.ui.SettingsFragment_
import org.androidannotations.api.builder.FragmentBuilder

class SettingFactory : BaseModuleFactory() {

    override fun getKey(): String {
        return "settings"
    }

    override fun buildFragmentBuilder(context: Context, args: Source): FragmentBuilder<*, out AbstractModuleFragment> {
        val localizedString: LocalizedString? = args.getLocalizedString("cgu")
        // let is called without a safe call, so a builder is always returned, and cgu is null
        // whenever localizedString is null.
        return localizedString?.get()
                .let { cgu ->
                    SettingsFragment_.builder()
                            .cguUrl(cgu)
                            .editorInfo(args.getString("editor_info"))
                }
    }
}
