package fr.zenberel.modules.common.navigation;

import fr.zenberel.modules.common.config.Source;

/**
 * Implemented by the activity that hosts the modules and starts them from the top and bottom bars.
 */
public interface NavigationListener {

    /**
     * @param clearStack true to drop the fragments stacked above before showing the module
     */
    void startModule(Source source, boolean clearStack);
}
