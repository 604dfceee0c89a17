/*
 * Subclass that wires GeofenceManager's dependencies from a Context and moves updateZones and
 * sendCurrentZonesIfNecessary onto the AndroidAnnotations BackgroundExecutor, so callers return at
 * once.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.location.LocationManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class GeofenceManager_
        extends GeofenceManager {

    private Context context_;

    private GeofenceManager_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Creates a new instance on each call; instances share state only through Hawk storage.
     */
    public static GeofenceManager_ getInstance_(Context context) {
        return new GeofenceManager_(context);
    }

    private void init_() {
        settingsManager = SettingsManager_.getInstance_(context_);
        locationManager = LocationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the context and fetches settingsManager and locationManager again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void updateZones() {
        // Any throwable from the superclass call is handed to the default uncaught exception
        // handler rather than being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GeofenceManager_.super.updateZones();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendCurrentZonesIfNecessary() {
        // Same background pattern; the check of the stored flag also runs on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GeofenceManager_.super.sendCurrentZonesIfNecessary();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
