/*
 * Registers the sliding menu module: it answers to the key "slidingmenu" and returns a builder for
 * the sliding menu fragment, ignoring both the context and the source it receives.
 */
package fr.zenberel.modules.menu;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.menu.ui.SlidingMenuFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleMenuFactory extends BaseModuleFactory {

    @Override
    public String getKey() {
        return "slidingmenu";
    }


    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return SlidingMenuFragment_.builder();
    }
}
