/*
 * Application subclass that supplies the module factories the app can use: eleven factories,
 * returned as a new array on each call to getModulesFactories, covering the dynamic, dynamic tile,
 * employment, favourites, inform, municipal staff, notification, social plus, super module, survey
 * and weather modules. The list is handed to AbstractApplication, which decides when and how it is
 * consumed.
 */
package fr.zenberel.app;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.dynamic.ModuleDynamicFactory;
import fr.zenberel.modules.dynamictile.ModuleDynamicTileFactory;
import fr.zenberel.modules.employment.ModuleEmploymentFactory;
import fr.zenberel.modules.favourites.ModuleFavouritesFactory;
import fr.zenberel.modules.inform.ModuleInformFactory;
import fr.zenberel.modules.municipalstaff.ModuleMunicipalStaffFactory;
import fr.zenberel.modules.notifications.ModuleNotificationFactory;
import fr.zenberel.modules.socialplus.ModuleSocialPlusFactory;
import fr.zenberel.modules.supermodule.ModuleSuperFactory;
import fr.zenberel.modules.survey.ModuleSurveyFactory;
import fr.zenberel.modules.weather.ModuleWeatherFactory;

public class CMSApplication extends AbstractApplication {

    @Override
    public BaseModuleFactory[] getModulesFactories() {
        return new BaseModuleFactory[]{
                new ModuleDynamicFactory(),
                new ModuleDynamicTileFactory(),
                new ModuleEmploymentFactory(),
                new ModuleFavouritesFactory(),
                new ModuleInformFactory(),
                new ModuleMunicipalStaffFactory(),
                new ModuleNotificationFactory(),
                new ModuleSocialPlusFactory(),
                new ModuleSuperFactory(),
                new ModuleSurveyFactory(),
                new ModuleWeatherFactory()
        };
    }
}
