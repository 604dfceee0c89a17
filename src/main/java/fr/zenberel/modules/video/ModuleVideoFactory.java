package fr.zenberel.modules.video;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.ModuleKeys;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.video.ui.VideoListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Video module: the list of the source's videos. Source args: "provider" ("youtube", the default,
 * or "dailymotion"), "channelId" and "playlistId" (a playlist wins over a channel).
 */
@Keep
public class ModuleVideoFactory extends BaseModuleFactory {

    public ModuleVideoFactory() {
    }

    @NonNull
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(@NonNull Context context, @NonNull Source source) {
        // Values are passed on exactly as read. VideoListFragment treats a missing provider as
        // YouTube and shows the empty state when both ids are empty.
        return VideoListFragment_.builder()
                .provider(source.getString("provider"))
                .channelId(source.getString("channelId"))
                .playlistId(source.getString("playlistId"));
    }

    @NonNull
    @Override
    public String getKey() {
        return ModuleKeys.Video;
    }
}
