package fr.zenberel.modules.notifications.core;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class NotificationManager_
    extends NotificationManager
{
    private Context context_;

    private NotificationManager_(Context context) {
        context_ = context;
        init_();
    }

    public static NotificationManager_ getInstance_(Context context) {
        // Returns a new instance on each call. Instances share data only through CacheManager and
        // Hawk.
        return new NotificationManager_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void updateDataAsync(final NotificationCallback callback) {
        // Returns before any fetch, and the callback runs on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NotificationManager_.super.updateDataAsync(callback);
                } catch (Throwable e) {
                    // Errors go to the default uncaught handler instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
