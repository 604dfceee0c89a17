/*
 * Picks which screen the module opens from its source configuration: a mode of "LIST_ISSUE" gives
 * the issue list fragment builder, and any other value, including a missing one, gives the
 * category fragment builder.
 */
package fr.zenberel.modules.inform;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.inform.ui.InformCategoryFragment_;
import fr.zenberel.modules.inform.ui.InformListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleInformFactory extends BaseModuleFactory {
	@Override
	public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source module) {
		String mode = module.getString("mode");
		if ("LIST_ISSUE".equals(mode)) {
			return InformListFragment_.builder();
		}
		return InformCategoryFragment_.builder();
	}

	@Override
	public String getKey() {
		return "inform";
	}
}
