package fr.zenberel.modules.common.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.androidannotations.annotations.EBean;

/**
 * Application-wide access to the device position through the platform location service.
 * The context is set by LocationManager_.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationManager {

    Context context;

    private android.location.LocationManager locationClient;

    public void connectLocationClient() {
        // Until this is called, getLastKnownLocation returns null.
        locationClient = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void disconnectLocationClient() {
        locationClient = null;
    }

    /**
     * @return the most recent position known by the enabled providers, or null when the client is
     * not connected, no location permission is granted or no position is known
     */
    @Nullable
    public Location getLastKnownLocation() {
        if (locationClient == null || !hasLocationPermission()) {
            return null;
        }
        Location best = null;
        // Only enabled providers are read, and the fix with the latest time wins, so an old fix
        // from one provider loses to a newer one from another.
        for (String provider : locationClient.getProviders(true)) {
            Location location = locationClient.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private boolean hasLocationPermission() {
        // Either permission is enough; with only the coarse one, the position is approximate.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
