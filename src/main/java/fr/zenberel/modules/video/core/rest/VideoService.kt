/*
 * Retrofit interface whose methods each build one GET request from path segments; nothing is sent
 * until the returned Call is executed or enqueued. Both YouTube routes carry the app id, the
 * Dailymotion ones do not.
 */
package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListPlayListDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListVideoDTO
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The back end relays YouTube (for the app) and Dailymotion; answers are not in the data envelope.
 */
interface VideoService {

    @GET("modulevideo/{appId}/youtube/channel/{channelId}")
    fun getYoutubeChannelInfos(@Path("appId") appId: Int, @Path("channelId") channelId: String): Call<YoutubeResultDTO>

    @GET("modulevideo/{appId}/youtube/playlist/{playlistId}")
    fun getYoutubePlaylistInfos(@Path("appId") appId: Int, @Path("playlistId") playlistId: String): Call<YoutubeResultDTO>

    /**
     * A Dailymotion channel answers with playlists, not videos, unlike the YouTube channel route.
     */
    @GET("modulevideo/dailymotion/channel/{channelId}")
    fun getDailymotionChannelInfos(@Path("channelId") channelId: String): Call<DailymotionListPlayListDTO>

    @GET("modulevideo/dailymotion/playlist/{playlistId}")
    fun getDailymotionPlaylistInfos(@Path("playlistId") playlistId: String): Call<DailymotionListVideoDTO>
}
