package fr.zenberel.app;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.dynamic.ModuleDynamicFactory;
import fr.zenberel.modules.dynamictile.ModuleDynamicTileFactory;
// import fr.zenberel.modules.employment.ModuleEmploymentFactory; // with its module
import fr.zenberel.modules.favourites.ModuleFavouritesFactory;
// import fr.zenberel.modules.inform.ModuleInformFactory; // with its module
// import fr.zenberel.modules.municipalstaff.ModuleMunicipalStaffFactory; // with its module
import fr.zenberel.modules.notifications.ModuleNotificationFactory;
// import fr.zenberel.modules.socialplus.ModuleSocialPlusFactory; // with its module
import fr.zenberel.modules.supermodule.ModuleSuperFactory;
// import fr.zenberel.modules.survey.ModuleSurveyFactory; // with its module
// import fr.zenberel.modules.weather.ModuleWeatherFactory; // with its module

public class CMSApplication extends AbstractApplication {

    @Override
    public BaseModuleFactory[] getModulesFactories() {
        return new BaseModuleFactory[]{
                new ModuleDynamicFactory(),
                new ModuleDynamicTileFactory(),
                // new ModuleEmploymentFactory(), // with its module
                new ModuleFavouritesFactory(),
                // new ModuleInformFactory(), // with its module
                // new ModuleMunicipalStaffFactory(), // with its module
                new ModuleNotificationFactory(),
                // new ModuleSocialPlusFactory(), // with its module
                new ModuleSuperFactory(),
                // new ModuleSurveyFactory(), // with its module
                // new ModuleWeatherFactory() // with its module
        };
    }
}
