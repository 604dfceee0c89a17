/*
 * Creates ItemAdapter instances tied to a Context. It sets the inherited context and
 * locationManager fields when built and again on each rebind, so a rebound adapter uses the new
 * Context for both.
 */
package fr.zenberel.modules.dynamic.ui.adapter;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManager_;

public final class ItemAdapter_
    extends ItemAdapter
{

    private Context context_;

    private ItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ItemAdapter_ getInstance_(Context context) {
        return new ItemAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
        context = context_;
        locationManager = LocationManager_.getInstance_(context_);
    }

}
