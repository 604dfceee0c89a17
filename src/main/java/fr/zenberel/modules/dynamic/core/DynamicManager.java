package fr.zenberel.modules.dynamic.core;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.core.rest.DynamicRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Data of a dynamic source: its configuration (category tree) and its items. Set the source id
 * before each call.
 */
@EBean
public class DynamicManager extends AbstractManager {

    private final DynamicRepository repository = new DynamicRepository();

    LocationManager locationManager;

    public void getConfiguration(int cacheStrategy, ApiCache.Callback<Configuration> callback) {
        // Uses the source id as set at the moment of this call.
        repository.getConfiguration(getSourceId(), cacheStrategy, callback);
    }

    public void getItems(int cacheStrategy, ApiCache.Callback<List<Item>> callback) {
        repository.getItems(getSourceId(), cacheStrategy, callback);
    }

    /**
     * A sorted copy of items. NORMAL (or null) keeps the given order; DISTANCE puts the items
     * nearest to the last known location first, items without a position last, and keeps the
     * given order when no location is known.
     */
    public List<Item> getSortedCategory(List<Item> items, SortType sort) {
        // Copied, so the caller's list is never reordered. items must not be null.
        List<Item> sorted = new ArrayList<>(items);
        if (sort == SortType.DISTANCE) {
            // A missing location manager counts as an unknown location, keeping the given order.
            final Location location = locationManager != null ? locationManager.getLastKnownLocation() : null;
            if (location != null) {
                // Stable sort: items at the same distance, or without a position, keep their order.
                Collections.sort(sorted, (left, right) -> Float.compare(distance(location, left), distance(location, right)));
            }
        }
        return sorted;
    }

    private static float distance(Location from, Item item) {
        LatLng position = item.getData() != null ? item.getData().getPosition() : null;
        if (position == null) {
            // Items without a position sort after every real distance, and they tie with each
            // other.
            return Float.MAX_VALUE;
        }
        return LocationUtils.distance(from.getLatitude(), from.getLongitude(), position.latitude, position.longitude);
    }
}
