/*
 * Subclass that wires settingsManager and context and runs forceSendRegistration on
 * BackgroundExecutor, so the network call leaves the caller's thread.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class PushManager_
        extends PushManager {

    private Context context_;

    private PushManager_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * New instance per call; the token and send date live in shared preferences, not in the
     * instance.
     */
    public static PushManager_ getInstance_(Context context) {
        return new PushManager_(context);
    }

    private void init_() {
        settingsManager = SettingsManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Calls from setRegistrationId dispatch here too, so token changes seen in PushListenerService
     * also register in the background; throwables go to the default uncaught exception handler.
     */
    @Override
    public void forceSendRegistration(final String registrationId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PushManager_.super.forceSendRegistration(registrationId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
