/*
 * Registers the dashboard module under ModuleKeys.Dashboard and gives every source the same kind
 * of fragment builder.
 */
package fr.zenberel.app.dashboard;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.ModuleKeys;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.DashboardFragment;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * The dashboard module: a grid of the configured tiles, the startup module by default.
 */
public class ModuleDashboardFactory extends BaseModuleFactory {

    @Override
    public String getKey() {
        return ModuleKeys.Dashboard;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // The context and source are not used, so no per-source argument is set on the builder
        // here.
        return DashboardFragment.builder();
    }
}
