/*
 * Subclass that builds an InformManager around a Context, fetching the settings manager for it and
 * copying the context into the parent's field; rebind repeats this wiring for a new context.
 */
package fr.zenberel.modules.inform.core;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;

public final class InformManager_
    extends InformManager
{

    private Context context_;

    private InformManager_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a fresh instance; nothing is cached or shared between calls.
     */
    public static InformManager_ getInstance_(Context context) {
        return new InformManager_(context);
    }

    private void init_() {
        settings = SettingsManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
