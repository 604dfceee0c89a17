/*
 * Maps the key ModuleKeys.Weather to the weather screen. buildFragmentBuilder ignores both context
 * and source and returns a new WeatherFragment_ builder with no arguments set.
 */
package fr.zenberel.modules.weather;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.ModuleKeys;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.weather.ui.WeatherFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Weather module: the weather of the source, fetched by its id; no source args.
 */
@Keep
public class ModuleWeatherFactory extends BaseModuleFactory {

    public ModuleWeatherFactory() {
    }

    @NonNull
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(@NonNull Context context, @NonNull Source source) {
        // Any source id, title or other argument has to be set by the caller on the returned
        // builder before build().
        return WeatherFragment_.builder();
    }

    @NonNull
    @Override
    public String getKey() {
        return ModuleKeys.Weather;
    }
}
