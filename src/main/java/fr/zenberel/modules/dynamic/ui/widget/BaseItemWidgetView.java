/*
 * Shows one configured item as a static dashboard widget. When content is initialised, it points
 * the shared manager at the holder's source, then fetches the configuration and, inside that
 * callback, the item list, both with ASYNC_IF_NO_CACHE. It then looks for the item whose id
 * matches the holder's stored item id. If that item is found and the configuration gives a tile
 * view for it, setData stores the item, writes the tile view and title into the holder, notifies
 * the listener and rebuilds the layout on the UI thread. A tap opens the item's data in a
 * DynamicFragment with the add-to-dashboard feature; until an item is set, taps do nothing.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.view.ViewGroup;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;

import java.util.List;

public class BaseItemWidgetView extends StaticWidgetView {

    /**
     * Stays null until setData finds a matching item, which is why customClickActions checks it.
     */
    private Item item;
    private DynamicManager dynamicManager;

    public BaseItemWidgetView(ViewGroup parent, WidgetHolder widgetHolder) {
        super(parent, 0);
        dynamicManager = DynamicManager_.getInstance_(parent.getContext());
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Runs before loadData, so the configuration and item requests below are made after the
        // manager is pointed at this holder's source.
        dynamicManager.setSourceId(widgetHolder.getSource().getId());
        loadData();
    }

    private void loadData() {
        // Without a stored item id nothing is requested and the widget keeps the content built by
        // initContent.
        if (StringUtils.isEmpty(widgetHolder.getItemId())) {
            Logger.debug("Holder not configured");
        } else {
            dynamicManager.getConfiguration(CacheStrategy.ASYNC_IF_NO_CACHE, new ApiCache.Callback<Configuration>() {
                @Override
                public void onDataRetrieved(final Configuration configuration, boolean wasInCache, Exception e) {
                    // Items are requested only once the configuration has arrived, because the
                    // final configuration is needed to build the tile view of the matched item.
                    dynamicManager.getItems(CacheStrategy.ASYNC_IF_NO_CACHE, new ApiCache.Callback<List<Item>>() {
                        @Override
                        public void onDataRetrieved(List<Item> items, boolean wasInCache, Exception e) {
                            if(widgetHolder!=null) {
                                for (Item candidate : items) {
                                    // The holder keeps the item id as a string, so it is parsed
                                    // for each candidate; for example "42" selects the item whose
                                    // id is 42. A non-numeric id makes Integer.valueOf throw.
                                    if (candidate.getId() == Integer.valueOf(widgetHolder.getItemId())) {
                                        TileView tileView = configuration.getTileView(candidate);
                                        if (tileView != null) {
                                            setData(candidate, tileView);
                                        }
                                        // Only the first match is used; if the configuration gives
                                        // it no tile view, the loop still stops and the widget is
                                        // left unchanged.
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDataNotRetrieved(Exception e) {

                        }
                    });
                }

                @Override
                public void onDataNotRetrieved(Exception e) {

                }
            });
        }
    }

    private void setData(final Item item, final TileView tileView) {
        this.item = item;
        // The holder is updated before the listener is notified, so the listener sees the new tile
        // view, title and removable flag.
        widgetHolder.setTileView(tileView);
        widgetHolder.setTitle(item.getName());
        tileView.setRemovable(true);
        if (listener != null) {
            listener.onTileViewChanged();
        }
        // Layout work is posted to the UI thread because this runs from a data callback; the label
        // type's enum name selects the layout.
        runOnUiThread(() -> {
            configureLayout(tileView.getLabelType().name());
            init(item.getName(), tileView);
        });
    }

    @Override
    public boolean hasCustomClickActions() {
        return true;
    }

    @Override
    public void customClickActions(ModuleFragmentListener listener) {
        // Both are needed because the fragment is built from the item's data and from the holder.
        if(widgetHolder != null && item != null){
            listener.openFragment(DynamicFragment.getModuleFragmentWithAddToDashboardFeature(itemView.getContext(), item.getData(), widgetHolder));
        }
    }
}
