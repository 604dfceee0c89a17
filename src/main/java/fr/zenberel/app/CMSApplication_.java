/*
 * Fills the inherited settingsManager and locationManager fields of CMSApplication from the
 * SettingsManager_ and LocationManager_ singletons when the application is created.
 */
package fr.zenberel.app;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.location.LocationManager_;

public final class CMSApplication_
    extends CMSApplication
{

    @Override
    public void onCreate() {
        // The beans are injected before AbstractApplication.onCreate, which uses them.
        init_();
        super.onCreate();
    }

    private void init_() {
        settingsManager = SettingsManager_.getInstance_(this);
        locationManager = LocationManager_.getInstance_(this);
    }

}
