/*
 * Turns a module's configuration into social-network screens and home widgets. Both entry points
 * first parse the source's "networks" array into Network objects. The fragment path opens a
 * network's own screen when exactly one network is configured and a list of networks otherwise.
 * The widget path drops networks of type OTHER and hands the rest to a flipping widget adapter.
 * getNetworkFragment is public and static, so other code can reuse the same per-network screen
 * choice.
 */
package fr.zenberel.modules.socialplus;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkFacebookFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkInstragramFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkOtherFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkTwitterFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworksFragment_;
import fr.zenberel.modules.socialplus.ui.widget.SocialPlusWidgetAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleSocialPlusFactory extends BaseModuleFactory {

    /**
     * Returns a builder rather than a fragment, so the caller decides when to build it; an empty
     * or missing config gives the list screen with an empty list.
     */
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context,
                                                                                     Source source) {
        // OTHER networks are kept here (noOther is false) because they can open in their own
        // screen, unlike in the widget.
        final ArrayList<Network> networks = buildNetworksFromArgs(source, false);
        // With one network the list screen is skipped and that network's own screen opens; if no
        // screen matches, the list builder below is used instead.
        if (networks.size() == 1) {
            final FragmentBuilder networkFragmentBuilder = getNetworkFragment(networks.get(0));
            if (networkFragmentBuilder != null) {
                return networkFragmentBuilder;
            }
        }
        return SocialPlusNetworksFragment_.builder()
                .networks(networks);
    }

    @Override
    public BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup parent) {
        // noOther is true, so networks of type OTHER never reach the widget adapter.
        final ArrayList<Network> networks = buildNetworksFromArgs(widgetHolder.getSource(), true);
        FlippingWidgetView widgetView = new FlippingWidgetView(parent, widgetHolder);
        return widgetView.setAdapter(new SocialPlusWidgetAdapter(
                parent.getContext(),
                widgetView,
                widgetHolder,
                networks
        ));
    }

    /**
     * Builds a new list on every call, in config order; a null source or a missing "networks"
     * array gives an empty list, never null.
     */
    private ArrayList<Network> buildNetworksFromArgs(Source source, boolean noOther) {
        ArrayList<Network> networks = new ArrayList<>();
        if (source != null) {
            final List<ConfigArray> jsonNetworks = source.getArray("networks");
            if (jsonNetworks != null) {
                for (ConfigArray networkBundle : jsonNetworks) {
                    String typeName = networkBundle.getString("type");
                    final Network.Type type = Network.Type.fromName(typeName);
                    // An entry whose type cannot be parsed is logged and skipped, so one bad entry
                    // does not drop the others.
                    if (type == null) {
                        Logger.warn("Couldn't parse network's type %s", typeName);
                        continue;
                    }
                    if (noOther && type == Network.Type.OTHER) {
                        continue;
                    }
                    // An entry without an id gets 0.
                    Long id = networkBundle.getLong("id", 0L);
                    LocalizedString key = networkBundle.getLocalizedString("key");
                    LocalizedString name = networkBundle.getLocalizedString("name");
                    LocalizedString url = networkBundle.getLocalizedString("url");
                    // A missing or unparsable text colour falls back to black.
                    int textColor = ColorUtils.parseColor(networkBundle.getString("textColor"), Color.BLACK);
                    int tileBackgroundColor = ColorUtils.parseColor(networkBundle.getString("tileBackgroundColor"));
                    String tileIcon = networkBundle.getString("tileIcon");
                    String icon = networkBundle.getString("icon");

                    networks.add(new Network(type, key, id, name, url, textColor, tileBackgroundColor, tileIcon, icon));
                }
            }
        }
        return networks;
    }

    /**
     * A URL takes priority over the type: a FACEBOOK network whose url is set opens the generic
     * screen, not the Facebook one.
     */
    public static FragmentBuilder<?, ? extends AbstractModuleFragment> getNetworkFragment(final Network network) {
        if (network.getUrl() != null || network.getType() == Network.Type.OTHER) {
            return SocialPlusNetworkOtherFragment_.builder()
                    .network(network);
        }

        // Reached only when there is no URL; each known type gets its dedicated screen.
        switch (network.getType()) {
            case FACEBOOK:
                return SocialPlusNetworkFacebookFragment_.builder()
                        .network(network);
            case TWITTER:
                return SocialPlusNetworkTwitterFragment_.builder()
                        .network(network);
            case INSTAGRAM:
                return SocialPlusNetworkInstragramFragment_.builder()
                        .network(network);
            case OTHER:
                return SocialPlusNetworkOtherFragment_.builder()
                        .network(network);
        }
        // Returned when the type matches none of the cases; buildFragmentBuilder then falls back
        // to the list screen.
        return null;
    }

    @Override
    public String getKey() {
        // Identifies this module to the framework.
        return "socialplus";
    }

}
