package fr.zenberel.modules.inform.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.utils.MapUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Map of the position picker: shows a marker on the chosen point, and a tap on the map moves it
 * there and tells the hosting activity when it is an {@link OnLocationPickedListener}. Without
 * Google Play services the map never gets ready and the picker works on addresses alone.
 */
@EFragment
public class ConcreteMapFragment extends MapFragment {

    /**
     * Told of the point the user taps on the map.
     */
    public interface OnLocationPickedListener {
        void onLocationPicked(LatLng location);
    }

    @FragmentArg
    LatLng location;

    @Override
    protected void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The tap listener can only be set once the map exists. A tap first moves the marker and
        // then notifies the activity; an activity that does not implement the interface is simply
        // not told.
        map.setOnMapClickListener(latLng -> {
            showLocation(latLng);
            if (getActivity() instanceof OnLocationPickedListener) {
                ((OnLocationPickedListener) getActivity()).onLocationPicked(latLng);
            }
        });
        // Draws the point received as argument, or the one set through showLocation while the map
        // was not ready yet.
        showLocation(location);
    }

    /**
     * Puts the marker on that point and centres the map on it; null centres on the client town.
     * Before the map is ready only the point is kept.
     */
    public void showLocation(LatLng latLng) {
        location = latLng;
        if (map == null) {
            return;
        }
        // Every marker is removed first, so only the latest point ever carries one.
        map.clear();
        if (latLng != null) {
            map.addMarker(new MarkerOptions().position(latLng).icon(MapUtils.getPrimaryColoredLocationIcon(getContext())));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapUtils.DEFAULT_ZOOM_LEVEL));
        } else {
            map.moveCamera(MapUtils.getZoomOnClient());
        }
    }
}
