/*
 * Passes the app's analytics calls on to Firebase Analytics. A screen becomes a SCREEN_VIEW event
 * carrying the screen name and the activity class, a custom event carries its string map as bundle
 * parameters, and stopping turns collection off.
 */
package fr.zenberel.app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.zenberel.modules.common.analytics.IAnalyticsService;

import java.util.Map;

/**
 * Sends the screens and events of the app to Firebase Analytics.
 */
public class FirebaseAnalyticsService implements IAnalyticsService {

    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsService(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void setCurrentScreen(Activity currentActivity, String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        // The runtime class is used, so a generated subclass reports its own name, such as
        // MainActivity_.
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, currentActivity.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void event(String eventName, Map<String, String> data) {
        Bundle params = new Bundle();
        // A null map still logs the event, with an empty bundle.
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        firebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void stopService() {
        // The FirebaseAnalytics instance is shared, so this turns collection off for the whole
        // app; nothing here turns it back on.
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }
}
