/*
 * Fetches YouTube and Dailymotion channel and playlist information through VideoService. Every
 * method passes its service call, the caller's maxCache and the callback to makeCall rather than
 * makeCallWithResultDTOResponse. As a result, each callback is typed with the service DTO itself.
 */
package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListPlayListDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListVideoDTO
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResultDTO

class VideoRepository : BaseRepository<VideoService>(VideoService::class.java, ApiServiceBuilder()) {


    fun getYoutubeChannelInfos(channelId : String, maxCache: Int, callback: ApiCache.Callback<YoutubeResultDTO>) {
        // YouTube requests put the id read from the Config singleton at call time before the
        // channel or playlist id.
        makeCall(service.getYoutubeChannelInfos(Config.getInstance().id, channelId), maxCache, callback)
    }
    
    fun getYoutubePlaylistInfos(playlistId : String, maxCache: Int, callback: ApiCache.Callback<YoutubeResultDTO>) {
        makeCall(service.getYoutubePlaylistInfos(Config.getInstance().id, playlistId), maxCache, callback)
    }

    fun getDailymotionChannelInfos(channelId : String, maxCache: Int, callback: ApiCache.Callback<DailymotionListPlayListDTO>) {
        // Dailymotion requests send only the channel or playlist id, with no Config id. The
        // channel call is typed with DailymotionListPlayListDTO and the playlist call with
        // DailymotionListVideoDTO.
        makeCall(service.getDailymotionChannelInfos(channelId), maxCache, callback)
    }
    
    fun getDailymotionPlaylistInfos(playlistId : String, maxCache: Int, callback: ApiCache.Callback<DailymotionListVideoDTO>) {
        makeCall(service.getDailymotionPlaylistInfos(playlistId), maxCache, callback)
    }
}
