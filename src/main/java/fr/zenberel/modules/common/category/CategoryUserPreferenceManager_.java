/*
 * Lazily created single instance kept in a static field. It holds the application context and runs
 * an empty init_ on first use. While it is built, the global OnViewChangedNotifier is replaced by
 * null and then restored, so construction does not report to whatever notifier was active.
 */
package fr.zenberel.modules.common.category;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryUserPreferenceManager_
    extends CategoryUserPreferenceManager
{

    private Context context_;
    private static CategoryUserPreferenceManager_ instance_;

    private CategoryUserPreferenceManager_(Context context) {
        context_ = context;
    }

    public static CategoryUserPreferenceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the long-lived instance
            // does not hold on to an activity.
            instance_ = new CategoryUserPreferenceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
