/*
 * Module factory whose key is "employment"; buildFragmentBuilder ignores the given context and
 * source and returns a new EmploymentFragment_ builder on each call.
 */
package fr.zenberel.modules.employment;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.employment.ui.EmploymentFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleEmploymentFactory extends BaseModuleFactory {

    @Override
    public String getKey() {
        return "employment";
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return EmploymentFragment_.builder();
    }


}
