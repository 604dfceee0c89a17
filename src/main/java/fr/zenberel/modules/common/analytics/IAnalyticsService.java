/*
 * Contract each analytics backend implements so that AnalyticsHelper can forward screen views,
 * named events with string data, and shutdown to it.
 */
package fr.zenberel.modules.common.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * Analytics service interface
 */
public interface IAnalyticsService {
	public void setCurrentScreen(Activity currentActivity, String screenName);
	public void event(String eventName, Map<String, String> data);
	public void stopService();
}
