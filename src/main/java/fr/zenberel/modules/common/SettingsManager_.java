/*
 * Creates the single SettingsManager on first request and gives it the application context, so
 * later callers share one instance whatever context they pass.
 */
package fr.zenberel.modules.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsManager_ extends SettingsManager {
  private Context appContext;
  private static SettingsManager_ instance;

  private SettingsManager_(Context context) {
      this.appContext = context;
  }
  public static SettingsManager_ getInstance_(Context context) {
      if (instance == null) {
          OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
          // The application context is used so the singleton does not hold an activity.
          instance = new SettingsManager_(context.getApplicationContext());
          instance.init_();
          OnViewChangedNotifier.replaceNotifier(previousNotifier);
      }
      return instance;
  }
  private void init_() {
      context = appContext;
  }
}
