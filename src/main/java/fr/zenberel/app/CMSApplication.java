package fr.zenberel.app;

import fr.zenberel.modules.common.BaseModuleFactory;
// import fr.zenberel.modules.dynamic.ModuleDynamicFactory; // with its module
// import fr.zenberel.modules.dynamictile.ModuleDynamicTileFactory; // with its module
// import fr.zenberel.modules.employment.ModuleEmploymentFactory; // with its module
import fr.zenberel.modules.favourites.ModuleFavouritesFactory;
// import fr.zenberel.modules.inform.ModuleInformFactory; // with its module
// import fr.zenberel.modules.municipalstaff.ModuleMunicipalStaffFactory; // with its module
import fr.zenberel.modules.notifications.ModuleNotificationFactory;
// import fr.zenberel.modules.socialplus.ModuleSocialPlusFactory; // with its module
// import fr.zenberel.modules.supermodule.ModuleSuperFactory; // with its module
// import fr.zenberel.modules.survey.ModuleSurveyFactory; // with its module
// import fr.zenberel.modules.weather.ModuleWeatherFactory; // with its module

public class CMSApplication extends AbstractApplication {

    @Override
    public BaseModuleFactory[] getModulesFactories() {
        return new BaseModuleFactory[]{
                // new ModuleDynamicFactory(), // with its module
                // new ModuleDynamicTileFactory(), // with its module
                // new ModuleEmploymentFactory(), // with its module
                new ModuleFavouritesFactory(),
                // new ModuleInformFactory(), // with its module
                // new ModuleMunicipalStaffFactory(), // with its module
                new ModuleNotificationFactory(),
                // new ModuleSocialPlusFactory(), // with its module
                // new ModuleSuperFactory(), // with its module
                // new ModuleSurveyFactory(), // with its module
                // new ModuleWeatherFactory() // with its module
        };
    }
}
