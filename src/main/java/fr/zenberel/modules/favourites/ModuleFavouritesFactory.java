/*
 * Registers the favourites module under the key "favourites" and builds its fragment. The fragment
 * is a FavoriteListFragment_ builder carrying the source's localized "message" string as the
 * empty-list text. The context argument is not read.
 */
package fr.zenberel.modules.favourites;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.favourites.ui.FavoriteListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleFavouritesFactory extends BaseModuleFactory {


    @Override
    public String getKey() {
        return "favourites";
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context, final Source source) {

        return FavoriteListFragment_.builder().emptyMessage(source.getLocalizedString("message"));
    }
}
