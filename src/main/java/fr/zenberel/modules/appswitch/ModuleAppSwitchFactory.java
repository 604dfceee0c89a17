/*
 * Wires the "appswitch" module into the shared module framework. The main fragment gets a mode
 * read from the source configuration, the JavaScript interface for a web view is bound to the same
 * key, and starting an App item opens a loading fragment for that app.
 */
package fr.zenberel.modules.appswitch;

import android.content.Context;
import android.webkit.WebView;

import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.appswitch.ui.AppSwitchFragment_;
import fr.zenberel.modules.appswitch.ui.AppSwitchLoadingFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleAppSwitchFactory extends BaseModuleFactory {

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Mode.valueOf is case-sensitive and throws on a null or unknown name, so a value such as
        // "city" falls back to CITY. Any exception from the lookup has the same result.
        Mode appswitchMode = Mode.CITY;
        try{
            appswitchMode = Mode.valueOf(source.getString("mode"));
        }
        catch(Exception e){
            // Missing or unknown mode: keep the default
        }

        return AppSwitchFragment_.builder().mode(appswitchMode);
    }

    @Override
    public BaseJavascriptInterface getJavascriptInterface(WebView webView) {
        return new AppSwitchJavascriptInterface(webView, getKey());
    }

    @Override
    public Object startModule(Context context, BaseItem item, Action action) {
        if (item instanceof App) {
            return AppSwitchLoadingFragment_.builder().app((App) item);
        }
        // Item types other than App get null here.
        return null;
    }

    @Override
    public String getKey() {
        return "appswitch";
    }
}
