/*
 * Turns a "web" source into a screen. It reads the optional localized url and then takes one of
 * three paths: open it in the external browser and return no builder, build the module fragment
 * with a zip id for local zip content, or build it with the url itself.
 */
package fr.zenberel.modules.classicsocial;

import android.content.Context;

import fr.zenberel.modules.classicsocial.ui.ModuleClassicSocialFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.utils.IntentUtils;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleClassicSocialFactory extends BaseModuleFactory {

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context, final Source source) {
        LocalizedString localizedString =  null;
        if (source.contains("url")) {
            localizedString = source.getLocalizedString("url");
        }

        String url = null;
        if (localizedString!=null){
            url = localizedString.get();
        }
        // When openOutApp is true no fragment is produced, and the caller receives null.
        if (source.getBoolean("openOutApp",false)){

            IntentUtils.launchWebBrowser(context, url);
            return null;
        }

        if ("ZIP".equals(source.getString("type")) && url != null && url.startsWith("file://")) {
            return ModuleClassicSocialFragment_.builder().zipId(url.substring(7));
        }
        return ModuleClassicSocialFragment_.builder().url(url);
    }

    @Override
    public String getKey() {
        return "web";
    }
}
