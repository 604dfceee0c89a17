package fr.zenberel.modules.dynamictile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.item.core.rest.ItemRepository;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.dynamictile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of the chosen category (the child category, else the parent) and reports the
 * tapped one through ItemListListener. When some items have a position and Google Play services
 * are available, a toggle shows them on an ItemMapFragment instead; the map is created only then.
 */
public class ItemListFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<DynamicItem>> {

    BaseCategory parentCategory;

    BaseCategory childCategory;

    TextView mapToggle;

    View mapContainer;

    private ItemListListener listener;

    private final ItemRepository repository = new ItemRepository();

    private final ItemListAdapter adapter = new ItemListAdapter();

    /**
     * Last loaded items; kept so a recreated view shows them without a new request.
     */
    private List<DynamicItem> items;

    private ItemMapFragment mapFragment;

    private boolean mapShown;

    private final ItemListAdapter.ItemListAdapterListener adapterListener = new ItemListAdapter.ItemListAdapterListener() {
        @Override
        public void onItemSelected(DynamicItem item) {
            if (listener != null) {
                // Adds the category that was listed, so the listener knows where the item came
                // from.
                listener.onItemSelected(item, getCategoryId());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_dynamictile_item_list_fragment);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // The hosting activity keeps its own title.
        topBarConfig.setTitle(null);
    }

    @Override
    protected void afterViews() {
        adapter.setListener(adapterListener);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
        stateDelegate.setEmptyText(R.string.lp_dynamictile_item_list_empty);

        mapToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(!mapShown);
            }
        });
        // The flag is reset with each new view; the toggle and onBackPressed read it.
        mapShown = false;
        // A map restored with the view (back stack) gets the callback again.
        mapFragment = (ItemMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
        if (mapFragment != null) {
            mapFragment.setCallback(adapterListener);
        }

        // Items already loaded are shown again without a request.
        if (items != null) {
            showItems(items);
        } else {
            load(CacheStrategy.ASYNC_IF_NEEDED);
        }
    }

    @Override
    protected void load(int cacheStrategy) {
        String categoryId = getCategoryId();
        // With neither a child nor a parent category there is nothing to ask for, so the empty
        // state is shown at once.
        if (categoryId == null) {
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
            return;
        }
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        repository.getItems(sourceId, categoryId, cacheStrategy, this);
    }

    /**
     * Run on the main thread by the generated subclass.
     */
    @Override
    public void onDataRetrieved(List<DynamicItem> data, boolean wasInCache, Exception e) {
        List<DynamicItem> result = new ArrayList<>();
        // Null entries are dropped so the adapter, the map and hasPositions never see them.
        for (DynamicItem item : data) {
            if (item != null) {
                result.add(item);
            }
        }
        items = result;
        showItems(result);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    private void showItems(List<DynamicItem> data) {
        adapter.replaceAll(data);
        // A map already created follows the list; one created later gets items in showMap.
        if (mapFragment != null) {
            mapFragment.setData(data);
        }
        boolean canShowMap = hasPositions(data) && isMapAvailable();
        mapToggle.setVisibility(canShowMap ? View.VISIBLE : View.GONE);
        // Without positions or Play services the toggle is hidden and an open map is closed, so
        // the list is never left hidden.
        if (!canShowMap) {
            showMap(false);
        }
        stateDelegate.setState(data.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    /**
     * Switches between the list and the map; the map fragment is added on first use.
     */
    void showMap(boolean show) {
        if (show && mapFragment == null) {
            // Only reached after showItems, so items is set when the map is built.
            ItemMapFragment map = ItemMapFragment_.builder().sourceId(sourceId).build();
            // The map binds its item block with this callback, so it is set before the map has views.
            map.setCallback(adapterListener);
            map.setData(items);
            // commitNow attaches the map before mapFragment is set; afterViews finds it again by
            // the same container id.
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, map).commitNow();
            mapFragment = map;
        }
        mapShown = show;
        mapContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        swipe.setVisibility(show ? View.GONE : View.VISIBLE);
        mapToggle.setText(show ? R.string.lp_dynamictile_show_list : R.string.lp_dynamictile_show_map);
    }

    /**
     * Back leaves the map first.
     */
    @Override
    public boolean onBackPressed() {
        if (mapShown) {
            showMap(false);
            // true tells the caller the back press was used.
            return true;
        }
        return false;
    }

    public void setListener(ItemListListener listener) {
        this.listener = listener;
    }

    private String getCategoryId() {
        // The child category wins over the parent; null when neither is set.
        if (childCategory != null) {
            return childCategory.getId();
        }
        return parentCategory != null ? parentCategory.getId() : null;
    }

    private static boolean hasPositions(List<DynamicItem> data) {
        for (DynamicItem item : data) {
            boolean hasShape = item.getParams() != null && item.getParams().getGeoJson() != null;
            // An item at exactly 0,0 with no shape counts as having no position. An empty list
            // gives false.
            if (hasShape || item.getLatitude() != 0 || item.getLongitude() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The map needs Google Play services (absent on emulators without them and in unit tests).
     */
    private boolean isMapAvailable() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS;
        } catch (Throwable t) {
            return false;
        }
    }
}
