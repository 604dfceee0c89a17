/*
 * Holds one app's feature flags and geo-push message. Both flag getters combine the stored flag
 * with the global client configuration, so beacons and geo-push report as unsupported whenever
 * that configuration is in kiosk mode.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

public class AppConfig {

    private final boolean beaconSupport;
    private final boolean geoPush;
    private final LocalizedString geoPushMessage;


    AppConfig(boolean beaconSupport, boolean geoPush, LocalizedString geoPushMessage) {
        this.beaconSupport = beaconSupport;
        this.geoPush = geoPush;
        this.geoPushMessage = geoPushMessage;
    }

    public boolean isBeaconSupport() {
        return beaconSupport && !ClientConfig.getInstance().kiosk;
    }

    public boolean isGeoPushSupport() {
        return geoPush && !ClientConfig.getInstance().kiosk;
    }

    public LocalizedString getGeoPushMessage() {
        return geoPushMessage;
    }
}
