/*
 * Draws the current category's filtered items as markers on a Google map and opens an
 * ItemPopupDelegate when one is tapped. Host state (configuration, category, items) is stored at
 * once. showMarkers, the initial camera move and icon loading each return early while map is null,
 * and onMapReady runs them again. Category icons load through recursiveLoadMarkersImage into
 * categoryIcons. getIcon picks each marker's icon by walking up the category tree, and
 * selectedItemId switches one marker to the enlarged icon until the popup hides.
 */
package fr.zenberel.modules.dynamic.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.Zone;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Interval;

/**
 * Map page of the dynamic screen: one marker per filtered item of the current category that has
 * a position, with the icon of its category; a tap opens the item popup. The host pushes its state
 * before the map exists; markers are drawn once it is ready. Without Google Play services the map
 * is not requested, so the page stays empty and map callbacks never arrive.
 */
public class DynamicMapFragment extends MapFragment implements ViewInterface {

    /**
     * Scale of the selected icon; example: a 48 px marker size gives a 62 px selected pin, since
     * (int) 62.4 truncates.
     */
    private static final float SELECTED_ICON_ZOOM = 1.3f;

    View itemBlock;

    private ItemPopupDelegate popup;
    private ItemPopupDelegate.OnVisibilityChange popupCallback;
    private OnItemSelected callback;
    private Configuration configuration;
    private Category currentCategory;
    private List<Item> items = new ArrayList<>();

    /**
     * Markers currently on the map, each tagged with its Item; emptied together with map.clear in
     * showMarkers.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Normal and selected icon per category id; filled on the UI thread.
     */
    private final Map<Long, BitmapDescriptor[]> categoryIcons = new HashMap<>();
    /**
     * Fallback pins built in onMapReady; while null, refreshIcons leaves a marker's icon
     * unchanged.
     */
    private BitmapDescriptor defaultIcon;
    private BitmapDescriptor defaultSelectedIcon;
    /**
     * Id of the item whose popup is open; null when none, so every marker uses its normal icon.
     */
    private Long selectedItemId;
    /**
     * Set by the first makeInitialZoom that finds a map, so later item updates do not move the
     * camera again.
     */
    private boolean initialZoomDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_dynamic_map_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (isMapAvailable(view.getContext())) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * False when Play services are missing or not genuine; other states (update needed, disabled)
     * are left to the map, which shows its own prompt.
     */
    private static boolean isMapAvailable(Context context) {
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            return status != ConnectionResult.SERVICE_MISSING && status != ConnectionResult.SERVICE_INVALID;
        } catch (RuntimeException e) {
            // The check throws when the manifest does not carry the expected Play services version.
            Logger.warn("Google Play services unavailable", e);
            return false;
        }
    }

    public void afterViews() {
        // onHide clears the selection and restores the normal icons before the host's callback
        // runs.
        popup = new ItemPopupDelegate(this, itemBlock, new ItemPopupDelegate.OnVisibilityChange() {
            @Override
            public void onShow() {
                if (popupCallback != null) {
                    popupCallback.onShow();
                }
            }

            @Override
            public void onHide() {
                selectedItemId = null;
                refreshIcons();
                if (popupCallback != null) {
                    popupCallback.onHide();
                }
            }
        });
    }

    @Override
    protected void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        Context context = requireContext();
        int size = context.getResources().getDimensionPixelSize(R.dimen.lp_dynamic_map_marker_size);
        defaultIcon = MapUtils.getPrimaryColoredLocationIcon(context, size);
        defaultSelectedIcon = MapUtils.getPrimaryColoredLocationIcon(context, (int) (size * SELECTED_ICON_ZOOM));

        map.setOnMarkerClickListener(this::onMarkerClick);
        // Tapping empty map closes the popup.
        map.setOnMapClickListener(latLng -> {
            if (popup != null) {
                popup.hide();
            }
        });

        // Replays state pushed before the map was ready: markers first, because the camera fit
        // needs them, then icons, which redraw the markers as they arrive.
        showMarkers();
        // With no items yet, the first zoom waits for a non-empty setItems.
        if (!items.isEmpty()) {
            makeInitialZoom();
        }
        if (configuration != null) {
            recursiveLoadMarkersImage(configuration);
        }
    }

    private boolean onMarkerClick(Marker marker) {
        Object tag = marker.getTag();
        // Returning false leaves the tap to the map's default marker handling; returning true
        // consumes it.
        if (!(tag instanceof Item) || configuration == null || popup == null) {
            return false;
        }
        Item item = (Item) tag;
        // Selection is set before refreshIcons so the tapped marker enlarges and any previously
        // selected one shrinks back in the same pass.
        selectedItemId = item.getId();
        refreshIcons();
        popup.displayItem(configuration, item, callback);
        return true;
    }

    /**
     * Centres on the configured default zone, else fits the markers.
     */
    protected void makeInitialZoom() {
        if (map == null) {
            return;
        }
        // Marked done even when no zone and no markers exist, so an empty first attempt is not
        // repeated by setItems.
        initialZoomDone = true;
        Zone zone = getDefaultZone();
        if (zone != null) {
            zoomOnZone(zone);
            return;
        }
        if (markers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        View view = getView();
        // Fitting bounds needs more than one marker and a measured view; otherwise the camera
        // centres on the bounds at the default zoom, so a single marker is simply centred.
        if (markers.size() > 1 && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // A padding of one marker size keeps the pins at the edges inside the view.
            int padding = getResources().getDimensionPixelSize(R.dimen.lp_dynamic_map_marker_size);
            animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, view.getWidth(), view.getHeight(), padding));
        } else {
            animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), MapUtils.DEFAULT_ZOOM_LEVEL));
        }
    }

    private Zone getDefaultZone() {
        if (configuration == null || configuration.getZones() == null) {
            return null;
        }
        for (Zone zone : configuration.getZones()) {
            // Returns the first zone whose id equals defaultZoneId; with no match the caller fits
            // the markers instead.
            if (zone.getId() == configuration.getDefaultZoneId()) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Does nothing until the map is ready.
     */
    public void zoomOnZone(Zone zone) {
        if (map == null || zone == null) {
            return;
        }
        // Example: a zoom of 0 or below uses MapUtils.DEFAULT_ZOOM_LEVEL; 15 is used as is.
        float zoom = zone.getZoom() > 0 ? zone.getZoom() : MapUtils.DEFAULT_ZOOM_LEVEL;
        animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zone.getLatitude(), zone.getLongitude()), zoom));
    }

    protected void showMarkers() {
        if (map == null) {
            return;
        }
        // Removes every marker from the map and empties the list, so none remain from a previous
        // category.
        map.clear();
        markers.clear();
        for (Item item : getShownItems()) {
            // Items without data or without a position get no marker.
            LatLng position = item.getData() != null ? item.getData().getPosition() : null;
            if (position != null) {
                Marker marker = map.addMarker(new MarkerOptions().position(position).icon(getIcon(item)));
                if (marker != null) {
                    marker.setTag(item);
                    markers.add(marker);
                }
            }
        }
    }

    protected void refreshMarkerIcon(BitmapDescriptor selectedIcon, BitmapDescriptor normalIcon, long categoryId) {
        // Stored as [normal, selected], the reverse of the parameter order; getIcon reads index 1
        // for the selected icon.
        categoryIcons.put(categoryId, new BitmapDescriptor[]{normalIcon, selectedIcon});
        // Redraws all current markers, since any of them may fall under this category or one of
        // its descendants.
        refreshIcons();
    }

    private void refreshIcons() {
        for (Marker marker : markers) {
            Object tag = marker.getTag();
            if (tag instanceof Item) {
                BitmapDescriptor icon = getIcon((Item) tag);
                if (icon != null) {
                    marker.setIcon(icon);
                }
            }
        }
    }

    /**
     * Icon of the nearest category, from the one listing the item up to the root, that has one.
     */
    private BitmapDescriptor getIcon(Item item) {
        boolean selected = selectedItemId != null && selectedItemId == item.getId();
        if (configuration != null) {
            // Example: an item listed in category 12, whose parent 4 alone has an icon, gets 4's
            // icon; with no icon up to the root it gets the default pin.
            Category category = configuration.getCategory(item);
            while (category != null) {
                BitmapDescriptor[] icons = categoryIcons.get(category.getId());
                if (icons != null) {
                    return selected ? icons[1] : icons[0];
                }
                category = configuration.getParentCategory(category);
            }
        }
        return selected ? defaultSelectedIcon : defaultIcon;
    }

    /**
     * Loads the icon of each category of the tree (list icon, else a pin of the category colour)
     * and hands it to refreshMarkerIcon. Runs in the background, once the map is ready.
     */
    protected void recursiveLoadMarkersImage(Category category) {
        Context context = getContext();
        if (context != null && category != null) {
            loadMarkersImage(context, category);
        }
    }

    private void loadMarkersImage(Context context, Category category) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.lp_dynamic_map_marker_size);

        BitmapDescriptor normal = null;
        BitmapDescriptor selected = null;
        if (StringUtils.hasLength(category.getListIconURL())) {
            try {
                // Picasso's get() loads synchronously and blocks the calling thread; the image is
                // fitted within size by size pixels.
                Bitmap bitmap = Picasso.get().load(category.getListIconURL()).resize(size, size).centerInside().get();
                normal = BitmapDescriptorFactory.fromBitmap(bitmap);
                selected = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap,
                        Math.round(bitmap.getWidth() * SELECTED_ICON_ZOOM), Math.round(bitmap.getHeight() * SELECTED_ICON_ZOOM), true));
            } catch (Exception e) {
                // normal stays null, so this category gets no entry and its markers use an
                // ancestor's icon or the default pin.
                Logger.warn("Cannot load marker icon %s", e, category.getListIconURL());
            }
        } else if (category.getListIconColor() != 0) {
            // A colour of 0 counts as none; the selected pin uses the primary colour, not the
            // category's.
            normal = MapUtils.getColoredLocationIcon(context, category.getListIconColor());
            selected = MapUtils.getPrimaryColoredLocationIcon(context, (int) (size * SELECTED_ICON_ZOOM));
        }
        if (normal != null) {
            refreshMarkerIcon(selected, normal, category.getId());
        }

        if (category.getCategories() != null) {
            // Children are walked over a copy of the list, depth first, each after its parent's
            // own icon.
            for (Category child : new ArrayList<>(category.getCategories())) {
                loadMarkersImage(context, child);
            }
        }
    }

    private List<Item> getShownItems() {
        Category category = currentCategory != null ? currentCategory : configuration;
        // The root shows all items unfiltered; any other category keeps only what filterItems
        // returns, with no GLOBAL case as on the list page.
        if (category == null || category == configuration) {
            return items;
        }
        return category.filterItems(items);
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    void setPopupCallback(ItemPopupDelegate.OnVisibilityChange popupCallback) {
        this.popupCallback = popupCallback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        // Icons of the previous configuration are dropped; with no map yet, onMapReady loads the
        // new ones.
        categoryIcons.clear();
        if (map != null) {
            recursiveLoadMarkersImage(configuration);
        }
    }

    @Override
    public void setCurrentCategory(Category category) {
        this.currentCategory = category;
        // Any open popup closes before the markers for the new category are drawn.
        if (popup != null) {
            popup.hide();
        }
        showMarkers();
    }

    @Override
    public void setItems(List<Item> filteredItems, Interval dateInterval) {
        // Copied, so the caller's list can change without affecting the markers; null becomes an
        // empty list.
        this.items = filteredItems != null ? new ArrayList<>(filteredItems) : new ArrayList<>();
        showMarkers();
        // The camera moves on its own only once per fragment, the first time items arrive while
        // the map is ready.
        if (!initialZoomDone && map != null && !items.isEmpty()) {
            makeInitialZoom();
        }
    }
}
