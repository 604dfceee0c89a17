/*
 * Defines the "dynamictile" module for the common module factory. A dynamic widget is rendered as
 * an ItemWidgetView from the tile view stored in its holder. Customization opens
 * TileConfigurationActivity with the source's displayArticle flag. The module supplies no fragment
 * builder, and it exposes the holder's item id as its customization information.
 */
package fr.zenberel.modules.dynamictile;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.WidgetCustomizationItem;
import fr.zenberel.modules.common.item.widget.ItemWidgetView;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamictile.ui.TileConfigurationActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;

public class ModuleDynamicTileFactory extends BaseModuleFactory {

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup parent) {
        // Rendering depends only on the tile view already stored in the holder.
        return new ItemWidgetView(parent, widgetHolder.getTileView());
    }

    @Override
    protected IntentBuilder<? extends ActivityIntentBuilder<?>> buildCustomizableIntentBuilder(Context context, Source source) {
        // displayArticle defaults to false when the source does not define it.
        return TileConfigurationActivity_.intent(context).
                displayArticle(source.getBoolean("displayArticle", false));
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // This module has no fragment of its own, so no builder is supplied.
        return null;
    }

    @Override
    public List<WidgetCustomizationItem> getWidgetCustomizationInformation(Context context, WidgetHolder widgetHolder) {
        ArrayList<WidgetCustomizationItem> result = new ArrayList<>();
        // Exposes the holder's item id under the "zenberel.BASEITEMID" key as the single
        // customization entry.
        result.add(new WidgetCustomizationItem("zenberel.BASEITEMID", widgetHolder.getItemId()));
        return result;
    }

    @Override
    public String getKey() {
        // Identifier under which this factory reports its module.
        return "dynamictile";
    }
}
