package fr.zenberel.modules.appswitch;

import fr.zenberel.modules.common.model.item.App;

/**
 * Implemented by the activities that host the app switch: told when the chosen app's
 * configuration is loaded, or when loading it failed.
 */
public interface AppSwitchInterface {

    /**
     * Receives the app switched to, after its configuration has loaded.
     */
    void onAppSwitch(App app);

    void onAppSwitchFailed();
}
