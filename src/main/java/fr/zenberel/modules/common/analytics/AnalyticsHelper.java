/*
 * Fans each analytics call out to every service added with addService, through one shared, lazily
 * created instance, and logs forwarded screens and events at debug level.
 */
package fr.zenberel.modules.common.analytics;

import android.app.Activity;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Analytics Helper
 * Used as a singleton, forwards every call to the registered analytics services
 */
public class AnalyticsHelper implements IAnalyticsService {
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * creating two instances.
     */
    private static AnalyticsHelper instance;
    private ArrayList<IAnalyticsService> services = new ArrayList<>();

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null)
            instance = new AnalyticsHelper();

        return instance;
    }

    private AnalyticsHelper(){
    }

    /**
     * There is no duplicate check, so a service added twice receives each call twice.
     */
    public void addService(IAnalyticsService analyticsService){
        services.add(analyticsService);
    }

    @Override
    public void setCurrentScreen(Activity currentActivity, String screenName) {
        // Calls with a null activity or an empty screen name are dropped before any service sees
        // them, and they are not logged.
        if(currentActivity != null && StringUtils.hasLength(screenName)) {
            for (IAnalyticsService service : services)
                service.setCurrentScreen(currentActivity, screenName);

            Logger.debug("Analytics Screen : " + screenName);
        }
    }

    @Override
    public void event(String eventName, Map<String, String> data) {
        // Only the event name is checked; data may be null and is passed to each service
        // unchanged.
        if(StringUtils.hasLength(eventName)) {
            for (IAnalyticsService service : services)
                service.event(eventName, data);

            Logger.debug("Analytics Event : " + eventName + "data : " + data);
        }
    }

    @Override
    public void stopService() {
        for (IAnalyticsService service : services)
            service.stopService();
    }
}
