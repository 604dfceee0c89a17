/*
 * Shows one item on a Google map. afterViews sets up the toolbar and title, finds or adds the map
 * fragment, and waits for the map; onMapReady draws the GeoJSON shape and then places a marker
 * either from the coordinates or, failing those, from the address geocoded on a worker thread. The
 * map field is only set in onMapReady, so showPosition must not run before it.
 */
package fr.zenberel.modules.common.ui;

import android.location.Address;
import android.location.Geocoder;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.util.List;

/**
 * Map of one item: a marker at its position (or at its geocoded address) and its GeoJSON shape,
 * if any. A position of (0, 0) means none.
 */
@EActivity(resName = "lp_common_map_activity")
public class MapActivity extends AbstractActivity {

    /**
     * Pixels kept between a shape's bounds and the map edges.
     */
    private static final int BOUNDS_PADDING = 50;

    @Extra
    double latitude;

    @Extra
    double longitude;

    @Extra
    String address;

    /**
     * GeoJSON text of the item's shape; when null or empty no shape is drawn.
     */
    @Extra
    String geojson;

    @Extra
    String title;

    @ViewById
    Toolbar toolbar;

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap map;

    @AfterViews
    void afterViews() {
        new ToolbarDelegate(toolbar).init(this);
        setTitle(title);

        // Reuses a map fragment already attached, e.g. after the activity is recreated, so a
        // second map is not stacked on the first.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // The map arrives asynchronously; nothing is drawn until onMapReady is called.
        mapFragment.getMapAsync(this::onMapReady);
    }

    void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        // A position counts when either coordinate is non-zero, e.g. (48.85, 0) is kept while (0,
        // 0) is not.
        final boolean hasPosition = latitude != 0 || longitude != 0;
        if (StringUtils.hasLength(geojson)) {
            final GeoJsonParser parser = new GeoJsonParser(geojson);
            parser.addToMap(map, null);
            final LatLngBounds bounds = parser.getBoundingBox();
            // With a position, its zoomed camera from showPosition takes precedence, so the map is
            // fitted to the shape only when there is no position.
            if (bounds != null && !hasPosition) {
                // Bounds need the map's size, known once it is loaded.
                map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING)));
            }
        }
        // The address is geocoded only when no coordinates were given; without both, the map shows
        // only the shape.
        if (hasPosition) {
            showPosition(new LatLng(latitude, longitude));
        } else if (StringUtils.hasLength(address)) {
            geocodeAddress(address);
        }
    }

    @Background
    void geocodeAddress(String address) {
        try {
            // Asks for at most one match; an empty or null result leaves the map without a marker.
            final List<Address> results = new Geocoder(this).getFromLocationName(address, 1);
            if (results != null && !results.isEmpty()) {
                showPosition(new LatLng(results.get(0).getLatitude(), results.get(0).getLongitude()));
            }
        } catch (IOException e) {
            // A failed lookup is logged and nothing else happens; the map keeps its current view.
            Logger.warn("Could not geocode %s", e, address);
        }
    }

    @UiThread
    void showPosition(LatLng position) {
        // The marker carries the screen title, and the camera jumps without animation to the
        // default zoom around it.
        map.addMarker(new MarkerOptions().position(position).title(title).icon(MapUtils.getPrimaryColoredLocationIcon(this)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, MapUtils.DEFAULT_ZOOM_LEVEL));
    }
}
