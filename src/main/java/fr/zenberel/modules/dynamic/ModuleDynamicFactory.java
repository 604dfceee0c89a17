/*
 * Supplies the "dynamic" module's fragment builder, dashboard widget views and widget
 * customization entries. getWidgetView gives the single-item view when the holder carries an item
 * id and otherwise defers to the base factory. buildDynamicWidgetView builds a number view for
 * render view 2 and a flipping view for any other render view. Customization entries come from
 * stored preference identifiers first, then from the holder's item id.
 */
package fr.zenberel.modules.dynamic;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.WidgetCustomizationItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.UserPreferencesManager;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.ui.DynamicFragment_;
import fr.zenberel.modules.dynamic.ui.widget.BaseItemWidgetView;
import fr.zenberel.modules.dynamic.ui.widget.ItemWidgetAdapter;
import fr.zenberel.modules.dynamic.ui.widget.NumberWidgetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleDynamicFactory extends BaseModuleFactory {

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return DynamicFragment_.builder();
    }

    @Override
    public List<WidgetCustomizationItem> getWidgetCustomizationInformation(Context context, WidgetHolder widgetHolder) {
        // Stays null when there are no stored identifiers and no item id, so callers get null
        // rather than an empty list.
        List<WidgetCustomizationItem> list = null;
        UserPreferencesManager preferencesManager = new UserPreferencesManager();

        // The key embeds the source id, so a source id of 12 gives "dynamic_preference_12";
        // Locale.US keeps the digits ASCII whatever the device locale.
        Set<String> identifiers = preferencesManager.getIdentifiers(String.format(Locale.US, "dynamic_preference_%d", widgetHolder.getSource().getId()));

        if (CollectionUtils.hasItems(identifiers)) {
            list = new ArrayList<WidgetCustomizationItem>();

            for (String identifier : identifiers) {
                list.add(new WidgetCustomizationItem("zenberel.CATEGORY.RSS", identifier));
            }
        } else if (widgetHolder.getItemId() != null) {
            list = new ArrayList<>();
            list.add(new WidgetCustomizationItem("zenberel.BASEITEMID", widgetHolder.getItemId()));
        }

        return list;
    }

    @Override
    public BaseWidgetView getWidgetView(WidgetHolder widgetHolder, ViewGroup root) {
        // A holder with an item id always gets the single-item view, skipping the base factory's
        // widget selection.
        if (widgetHolder.getItemId() != null) {
            return new BaseItemWidgetView(root, widgetHolder);
        }

        return super.getWidgetView(widgetHolder, root);
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup root) {
        // render view 2 displays a single number
        if (widgetHolder.getRenderView() == 2) {
            return new NumberWidgetView(root);
        }

        // The flipper takes its pages from ItemWidgetAdapter, and the value returned by setAdapter
        // is what the caller receives as the widget view.
        FlippingWidgetView flippingView = new FlippingWidgetView(root, widgetHolder, R.layout.lp_common_widget_flipper_with_indicator);
        return flippingView.setAdapter(new ItemWidgetAdapter(root.getContext(), flippingView, widgetHolder));
    }

    @Override
    public String getKey() {
        return "dynamic";
    }

}
