/*
 * Draws a list of DynamicItem objects on a Google map and shows a detail block for the item the
 * user taps. An item with GeoJSON is drawn as styled shapes, and any other item with a position is
 * drawn as a point marker. Drawing waits for mapReady, which onMapReady sets, and the zoom waits
 * for cameraReady, which the first camera idle sets. showMarkers is called from afterViews,
 * onMapReady and setData, so whichever of these comes last does the drawing. Every redraw clears
 * the map and rebuilds it, and that is how a change of selectedMarkerId swaps a marker to the
 * larger icon.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;
import fr.zenberel.modules.dynamictile.R;

import java.util.List;

/**
* 
* Displays items on a map.
* 
*/

public class ItemMapFragment extends MapFragment
        implements GoogleMap.OnMarkerClickListener, ItemBlockDelegate.OnClose, GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener {

    private List<DynamicItem> data;

    /**
     * Package-visible so the subclass can bind it once the views exist; it must be set before
     * afterViews builds itemBlockDelegate.
     */
    View itemBlock;

    private ItemListAdapter.ItemListAdapterListener callback;

    private ItemBlockDelegate itemBlockDelegate;
    /**
     * Id of the item whose marker gets the enlarged icon; null means no marker is selected.
     */
    private String selectedMarkerId = null;

    private BitmapDescriptor normalDefaultIcon;
    private BitmapDescriptor selectedDefaultIcon;

    /**
     * Set on the first camera idle and never reset, so makeZoom fits the data only once the camera
     * can animate.
     */
    private boolean cameraReady = false;

    private boolean mapReady;

    /**
     * Scale for the selected icon: a 40 px marker dimension gives an 80 px selected icon.
     */
    private static final float SELECTED_ICON_ZOOM = 2f;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(null);
    }

    public void afterViews() {
        // Keeps this instance across configuration changes, so data, callback and selection
        // survive without being set again.
        setRetainInstance(true);
        normalDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(getContext(),
                getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size));
        selectedDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(getContext(),
                (int) (getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size) * SELECTED_ICON_ZOOM));
        // Built here rather than in a field initializer because itemBlock is only bound once the
        // views exist.
        itemBlockDelegate = new ItemBlockDelegate(callback, itemBlock, this);
        showMarkers();
    }

    @Override
    protected void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        map.setOnMarkerClickListener(this);
        map.setOnPolygonClickListener(this);
        map.setOnCameraIdleListener(this);
        MapsInitializer.initialize(getActivity());
        // Set before showMarkers so the mapReady check in that call passes.
        mapReady = true;
        showMarkers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_dynamictile_item_map, container, false);
    }

    /**
     * Zooms on the data that should be shown on the map.
     */
    protected void makeZoom() {
        // Falls back to the user's position when the map or camera is not ready or there is no
        // data, and does so only with location permission.
        if (!cameraReady || !mapReady || !CollectionUtils.hasItems(data)) {
            if (checkLocationPermission()) {
                centerOnUserLocation();
            }
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // LatLngBounds.Builder.build throws when no point was included, so the camera moves
            // only when at least one item added bounds.
            boolean dataOnMap = false;
            for (DynamicItem item : data) {
                if (item.getParams() != null && item.getParams().getGeoJson() != null) {
                    MapUtils.include(builder, new GeoJsonParser(item.getParams().getGeoJson()).getBoundingBox());
                    dataOnMap = true;
                } else if (item.getLatitude() != 0 || item.getLongitude() != 0) {
                    builder.include(new LatLng(item.getLatitude(), item.getLongitude()));
                    dataOnMap = true;
                }
            }

            if (dataOnMap) {
                // 30 is the padding in pixels between the fitted bounds and the map edges.
                animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));

            }
        }
    }



    public void setCallback(ItemListAdapter.ItemListAdapterListener callback) {
        this.callback = callback;
    }

    public void setData(List<DynamicItem> data) {
        this.data = data;
        showMarkers();
    }

    /**
     * Shows the data on the map
     */
    protected void showMarkers() {
        if (mapReady) {
            // Removes every marker and polygon first, so repeated calls do not pile up duplicate
            // shapes.
            map.clear();
            if (CollectionUtils.hasItems(data)) {
                for (DynamicItem item : data) {
                    if (item.getParams() != null && item.getParams().getGeoJson() != null) {
                        GeoJsonParser parser = new GeoJsonParser(item.getParams().getGeoJson());
                        parser.styleWithColor(item.getParams().getGeoJsonColor());
                        parser.addToMap(map, item);
                    } else if (item.getLatitude() != 0 || item.getLongitude() != 0) {
                        MarkerOptions options = new MarkerOptions();
                        // The selection is matched by item id, not by Marker object, so it
                        // survives the clear-and-rebuild.
                        boolean selected = StringUtils.equals(item.getId(), selectedMarkerId);
                        options.position(new LatLng(item.getLatitude(), item.getLongitude())).visible(true).icon(selected ? selectedDefaultIcon : normalDefaultIcon);
                        Marker marker = map.addMarker(options);
                        // The item goes in the tag so onMarkerClick can recover it.
                        marker.setTag(item);
                    }
                }
            }
            // Runs on every redraw, but it fits the data only when both readiness flags are true.
            makeZoom();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object tag = marker.getTag();
        if (tag != null) {
            DynamicItem item = (DynamicItem) tag;
            // Recorded before showMarkers so the rebuilt marker for this item gets the enlarged
            // icon.
            selectedMarkerId = item.getId();
            itemBlockDelegate.displayItem(item);
        }
        showMarkers();
        // Returning false lets the map's default marker behaviour run as well.
        return false;
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        Object tag = polygon.getTag();
        if (tag != null) {
            DynamicItem item = (DynamicItem) tag;
            // Polygon taps show the item but leave selectedMarkerId and the markers untouched.
            itemBlockDelegate.displayItem(item);
        }
    }

    @Override
    public void onClose() {
        selectedMarkerId = null;
        showMarkers();
    }

    @Override
    public void onCameraIdle() {
        // Only the first idle triggers the fit; later idles, such as after the user pans, do not
        // pull the camera back.
        if (!cameraReady) {
            cameraReady = true;
            makeZoom();
        }
    }
}
