/*
 * Loads the app versions configured for this manager's source through AppSwitchRepository, fills
 * in each version's search name, and then passes the list to the caller's callback.
 * getSelectedApps matches the app ids held in configuration against the repository's cached list.
 * It finds entries only after a configuration has been cached for the same source id.
 */
package fr.zenberel.modules.appswitch.core;

import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.rest.AppSwitchRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ConfigLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class AppSwitchManager extends AbstractManager {

    private AppSwitchRepository repository = new AppSwitchRepository();

    public void getConfiguration(final int maxCache, final ApiCache.Callback<List<AppVersion>> callback){
        repository.getConfiguration(getSourceId(), maxCache, new ApiCache.Callback<List<AppVersion>>() {
            @Override
            public void onDataRetrieved(List<AppVersion> data, boolean fromCache, Exception ex) {
                // Generate appVersion name for search
                for(AppVersion appVersion : data) {
                    appVersion.generateStandardName();
                }

                callback.onDataRetrieved(data, fromCache, ex);
            }

            @Override
            public void onDataNotRetrieved(Exception ex) {
                callback.onDataNotRetrieved(ex);
            }
        });
    }

    public List<AppVersion> getSelectedApps(){
        List<AppVersion> selectedAppVersions = new ArrayList<>();

        // The result follows the order of appIds, not the cache. Ids missing from the cache are
        // skipped, a repeated id adds the same version twice, and a null cache or id list gives an
        // empty list.
        List<Integer> appIds = ConfigLoaderManager.getSelectedAppIds();
        List<AppVersion> existingAppVersions = repository.getCachedConfiguration(getSourceId());

        if(existingAppVersions != null && appIds != null){
            for(Integer appId : appIds){
                for(AppVersion appVersion : existingAppVersions){
                    // The Integer is unboxed, so values are compared. For example, ids [12, 7]
                    // against cached ids 7 and 12 yield the version with id 12 first, then the one
                    // with id 7.
                    if(appVersion.getId() == appId){
                        selectedAppVersions.add(appVersion);
                        break;
                    }
                }
            }
        }

        return selectedAppVersions;
    }
}
