/*
 * Creates a DynamicManager bound to a Context and fills its locationManager from that context;
 * each getInstance_ call builds a new instance, and rebind swaps the context and refills it.
 */
package fr.zenberel.modules.dynamic.core;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManager_;

public final class DynamicManager_ extends DynamicManager {

    private Context context_;

    private DynamicManager_(Context context) {
        context_ = context;
        init_();
    }

    public static DynamicManager_ getInstance_(Context context) {
        return new DynamicManager_(context);
    }

    private void init_() {
        locationManager = LocationManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
