package fr.zenberel.app.ad;

import android.content.Context;

public final class AdManager_ extends AdManager {

    private Context context_;

    /**
     * Instances are created only through getInstance_, and each call returns a new object.
     */
    private AdManager_(Context context) {
        context_ = context;
        init_();
    }

    public static AdManager_ getInstance_(Context context) {
        return new AdManager_(context);
    }

    private void init_() {
        // The parent's context field is set from the constructor argument, once per instance.
        context = context_;
    }

}
