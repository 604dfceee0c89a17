package fr.zenberel.modules.common.map;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.MapUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Module screen around a Google map, shown in the view with id map, with buttons to switch the
 * map type and to centre on the user. The map is available from {@link #onMapReady(GoogleMap)}.
 */
public abstract class MapFragment extends AbstractModuleFragment {

    protected GoogleMap map;

    @ViewById
    protected ViewGroup buttonsContainer;

    @SystemService
    protected LocationManager locationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_map_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // After a configuration change, the child fragment manager restores the map fragment, so a
        // new one is only added the first time.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // The callback goes through onMapReady, which the @UiThread annotation runs on the main
        // thread.
        mapFragment.getMapAsync(this::onMapReady);
    }

    @UiThread
    protected void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map's own button would duplicate userLocationImage.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // The location layer is shown only when the permission is already granted; loading the map
        // never asks for it.
        if (checkLocationPermission()) {
            showUserLocation();
        }
    }

    /**
     * Does nothing until the map is ready.
     */
    @UiThread
    public void animateCamera(CameraUpdate cameraUpdate) {
        if (map != null) {
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Moves to the most recent location known to the device; needs the location permission.
     */
    @SuppressLint("MissingPermission")
    protected void centerOnUserLocation() {
        // Same choice as LocationManager: the newest fix across the enabled providers, compared by
        // time.
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // When no position is known, the camera stays where it is.
        if (best != null) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(best.getLatitude(), best.getLongitude()), MapUtils.DEFAULT_ZOOM_LEVEL));
        }
    }

    @Click
    protected void mapModeToggleImageClicked() {
        if (map != null) {
            // Switches between satellite and normal; any other map type switches to satellite.
            map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Centres on the user, after asking for the location permission when needed.
     */
    @Click
    protected void userLocationImageClicked() {
        // Runs the same two steps as onRequestLocationPermissionResult when the permission is
        // granted.
        if (requestLocationPermission()) {
            showUserLocation();
            centerOnUserLocation();
        }
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        super.onRequestLocationPermissionResult(granted);
        if (granted) {
            showUserLocation();
            centerOnUserLocation();
        }
    }

    /**
     * Shows the user's position on the map; needs the location permission.
     */
    @SuppressLint("MissingPermission")
    private void showUserLocation() {
        // Before the map is ready this does nothing; onMapReady then shows the position itself if
        // the permission is granted.
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }
}
