/*
 * Gives callers asynchronous access to Facebook and Twitter data through SocialPlusService, using
 * the service instance that BaseRepository provides. Every method follows the same path. It reads
 * the id from the Config singleton and passes it as the first argument of the matching service
 * call. It then hands that call, the caller's maxCache and the callback to
 * makeCallWithResultDTOResponse. Methods return nothing, so results reach the caller only through
 * the callback.
 */
package fr.zenberel.modules.socialplus.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookImageDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookObjectDetailDTO
import fr.zenberel.modules.socialplus.core.rest.dto.NetworkResultDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterAccountDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO

/**
 * Each repository instance creates its own ApiServiceBuilder in the constructor call, so no
 * builder is shared between instances.
 */
class SocialPlusRepository : BaseRepository<SocialPlusService>(SocialPlusService::class.java, ApiServiceBuilder()) {

    fun getFacebookAccountDetail(objectId: String, maxCache: Int, callback: ApiCache.Callback<FacebookAccountInfoDTO>) {
        // The config id is read on every call rather than stored in a field, so a change to the
        // Config singleton's id applies to the next request.
        val configId = Config.getInstance().id
        makeCallWithResultDTOResponse(service.getFacebookAccountDetail(configId, objectId), maxCache, callback)
    }

    fun getFacebookObjectDetail(objectId: String, maxCache: Int, callback: ApiCache.Callback<FacebookObjectDetailDTO>) {
        val configId = Config.getInstance().id
        makeCallWithResultDTOResponse(service.getFacebookObjectDetail(configId, objectId), maxCache, callback)
    }

    fun getFacebookItems(id: String, maxCache: Int, callback: ApiCache.Callback<FacebookItemsDTO>) {
        val configId = Config.getInstance().id
        makeCallWithResultDTOResponse(service.getFacebookItems(configId, id), maxCache, callback)
    }

    fun getFacebookComments(nodeId: String, maxCache: Int, callback: ApiCache.Callback<FacebookCommentsDTO>) {
        val configId = Config.getInstance().id
        makeCallWithResultDTOResponse(service.getFacebookComments(configId, nodeId), maxCache, callback)
    }

    /**
     * Unlike the other Facebook methods, the callback type wraps the image in NetworkResultDTO.
     * Width and height go to the service call unchanged.
     */
    fun getFacebookPicture(objectId: String, width: Int, height: Int, maxCache: Int, callback: ApiCache.Callback<NetworkResultDTO<FacebookImageDTO>>) {
        val configId = Config.getInstance().id;
        makeCallWithResultDTOResponse(service.getFacebookPicture(configId, objectId, width, height), maxCache, callback)
    }

    /**
     * Twitter lookups are keyed by username rather than by an object id. The timeline comes back
     * as a list of TwitterItemDTO through the same call path as the Facebook requests.
     */
    fun getTwitterTimeline(username: String, maxCache: Int, callback: ApiCache.Callback<List<TwitterItemDTO>>) {
        val configId = Config.getInstance().id;
        makeCallWithResultDTOResponse(service.getTwitterTimeline(configId, username), maxCache, callback)
    }

    fun getTwitterAccount(username: String, maxCache: Int, callback: ApiCache.Callback<TwitterAccountDTO>) {
        val configId = Config.getInstance().id;
        makeCallWithResultDTOResponse(service.getTwitterAccount(configId, username), maxCache, callback)
    }
}
