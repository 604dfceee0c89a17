/*
 * Module factory for surveys: for any context and source it hands out a survey-list fragment
 * builder, and getKey reports ModuleKeys.Survey.
 */
package fr.zenberel.modules.survey;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.ModuleKeys;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.survey.ui.SurveyListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Survey module: the list of the source's surveys, fetched by its id; no source args.
 */
@Keep
public class ModuleSurveyFactory extends BaseModuleFactory {

    public ModuleSurveyFactory() {
    }

    @NonNull
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(@NonNull Context context, @NonNull Source source) {
        // A new builder on each call, so arguments set by one caller never carry over to another;
        // neither parameter is read.
        return SurveyListFragment_.builder();
    }

    @NonNull
    @Override
    public String getKey() {
        return ModuleKeys.Survey;
    }
}
