/*
 * Registers the municipal staff module under the key "municipalstaff" and supplies a builder for
 * its staff list fragment.
 */
package fr.zenberel.modules.municipalstaff;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.municipalstaff.ui.MunicipalStaffListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleMunicipalStaffFactory extends BaseModuleFactory {


    public ModuleMunicipalStaffFactory() {
    }


    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // The context and source are ignored, and each call returns a fresh builder with no
        // arguments set. Any source id must be added on the builder before build(), or the
        // fragment keeps its default sourceId.
        return MunicipalStaffListFragment_.builder();

    }



    @Override
    public String getKey() {
        return "municipalstaff";
    }


}
