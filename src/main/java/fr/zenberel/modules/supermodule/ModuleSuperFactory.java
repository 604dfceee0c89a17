package fr.zenberel.modules.supermodule;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.supermodule.ui.ModuleSuperFragment_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.apache.commons.io.FilenameUtils;

@Keep
public class ModuleSuperFactory extends BaseModuleFactory {
    public ModuleSuperFactory() {
    }

    @NonNull
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(@NonNull Context context, @NonNull Source source) {
        // Only the base name is kept, so a value such as "header.png" becomes "header", the form
        // getIdentifier expects for a drawable.
        String imgFile = FilenameUtils.getBaseName(source.getString("imgFile"));

        // getIdentifier returns 0 when no drawable matches; the fragment later swaps 0 for its
        // default placeholder.
        // A source without imgFile has no header drawable (getIdentifier would throw on a null name).
        int headerRes = imgFile == null ? 0 : context.getResources().getIdentifier(imgFile, "drawable", context.getPackageName());
        return ModuleSuperFragment_
                .builder()
                .headerRes(headerRes);
    }

    @NonNull
    @Override
    public String getKey() {
        return "supermodule";
    }
}
