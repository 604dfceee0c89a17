/*
 * Lazily created singleton of EmploymentUserPreferenceManager. The first getInstance_ call builds
 * it with the application context rather than the caller's, so no activity is held, and every
 * later call returns that same instance whatever context is passed.
 */
package fr.zenberel.modules.employment.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmploymentUserPreferenceManager_
    extends EmploymentUserPreferenceManager
{

    private Context context_;
    private static EmploymentUserPreferenceManager_ instance_;

    private EmploymentUserPreferenceManager_(Context context) {
        context_ = context;
    }

    public static EmploymentUserPreferenceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EmploymentUserPreferenceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
