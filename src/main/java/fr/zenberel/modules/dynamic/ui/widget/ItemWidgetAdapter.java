/*
 * Supplies up to three items to a carousel widget. The constructor points the shared manager at
 * the holder's source and requests the configuration. When it arrives, the configuration is stored
 * and the adapter registers itself as the callback for the item request, so the configuration is
 * set before onDataRetrieved and before any item is bound. Item selection may sort the list and
 * prefers items that have an image URL. Binding shows or hides the title according to the
 * configuration and loads a background image. A failed request at either step only ends the
 * loading state.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemWidgetAdapter extends BaseWidgetRecyclerAdapter<Item, CarouselWidgetView> implements ApiCache.Callback<List<Item>> {

    /**
     * Assigned in the configuration callback before items are requested; both binding and the item
     * callback read it.
     */
    private Configuration configuration;
    private final DynamicManager manager;

    public ItemWidgetAdapter(Context context, FlippingWidgetView carouselWidgetView, WidgetHolder widgetHolder) {
        super(carouselWidgetView, widgetHolder);
        manager = DynamicManager_.getInstance_(context);
        manager.setSourceId(widgetHolder.getSource().getId());
        manager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Configuration>() {
            @Override
            public void onDataRetrieved(Configuration data, boolean wasInCache, Exception e) {
                configuration = data;
                manager.getItems(CacheStrategy.ASYNC_IF_NEEDED, ItemWidgetAdapter.this);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // When the configuration fails, items are never requested and the widget just
                // stops loading.
                setLoadingState(false);
            }
        });
    }

    @Override
    public CarouselWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarouselWidgetView(parent);
    }

    @Override
    public void onBindViewHolder(final CarouselWidgetView holder, int position) {
        final Item item = getItem(position);
        if (item != null) {

            if (holder.title != null) {
                // The title shows only when the configuration enables titles and the name is
                // non-empty; the name is parsed as HTML into spannable text.
                if (configuration.isDisplayTitle() && StringUtils.hasLength(item.getName())) {
                    holder.title.setText(StringUtils.fromHtml(item.getName()), TextView.BufferType.SPANNABLE);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }

            if (holder.background != null) {
                // The item's own image URL wins over the configuration's placeholder URL. An item
                // with no data falls back to the placeholder URL, and when both are empty the
                // local drawable is shown.
                String imageUrl = configuration.getPlaceholderUrl();
                if (item.getData() != null && StringUtils.hasLength(item.getData().getImageURL())) {
                    imageUrl = item.getData().getImageURL();
                }
                if (StringUtils.hasLength(imageUrl)) {
                    // fit and centerCrop scale the image to the view's bounds, and the drawable is
                    // shown while the image loads.
                    Picasso.get().load(imageUrl).fit().centerCrop().placeholder(R.drawable.widget_placeholder).into(holder.background);
                } else {
                    holder.background.setImageResource(R.drawable.widget_placeholder);
                }

            }
        }
    }

    @Override
    public void onDataRetrieved(List<Item> data, boolean wasInCache, Exception e) {
        List<Item> itemList = new ArrayList<>();
        // Sorting applies only to the GLOBAL view when a sort is configured; otherwise the
        // manager's order is kept.
        if(configuration.getView() == ViewType.GLOBAL && configuration.getSort() != null) {
            data = manager.getSortedCategory(data, configuration.getSort());
        }
        // First pass keeps up to three items that have an image URL, in list order. With five
        // items of which two have images, those two are kept and the fallback is skipped.
        for (Item item : data) {
            if(item.getData() != null && StringUtils.hasLength(item.getData().getImageURL())) {
                itemList.add(item);
                if(itemList.size() == 3){
                    break;
                }
            }
        }
        // Runs only when no item has an image, and then takes the first three items whatever they
        // hold. Empty data leaves the list empty.
        if(itemList.size() == 0){
            for (Item item : data) {
                itemList.add(item);
                if (itemList.size() == 3) {
                    break;
                }
            }
        }

        // The list is replaced before loading ends, so the carousel stops loading with its final
        // items.
        replaceAll(itemList);
        setLoadingState(false);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        setLoadingState(false);
    }

}
