/*
 * A lazily created singleton that fills the inherited context with the application context, so the
 * shared instance holds no activity.
 */
package fr.zenberel.modules.common.location;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationManager_ extends LocationManager {
    private Context appContext;
    private static LocationManager_ instance;

    private LocationManager_(Context context) {
        this.appContext = context;
    }

    public static LocationManager_ getInstance_(Context context) {
        if (instance == null) {
            // The current view-change notifier is set aside during initialisation and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new LocationManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        // This must run before connectLocationClient, which reads context.
        context = appContext;
    }
}
