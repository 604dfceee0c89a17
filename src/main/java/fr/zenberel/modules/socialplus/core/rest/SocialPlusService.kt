/*
 * Retrofit declarations of the CMS endpoints that relay Facebook and Twitter data: page details,
 * posts, comments, object details, pictures, and a Twitter user's timeline and account. Each
 * method only builds a Call, and the request runs when the caller executes or enqueues it. Every
 * body arrives wrapped in ResultDTO, and every path starts with modulesocialplus/{configId}, so
 * each call needs the same config id.
 */
package fr.zenberel.modules.socialplus.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookImageDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookObjectDetailDTO
import fr.zenberel.modules.socialplus.core.rest.dto.NetworkResultDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterAccountDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The networks are reached only through the CMS, which relays Facebook and Twitter for the app
 * (configId is the app's Config id).
 */
interface SocialPlusService {

    @GET("modulesocialplus/{configId}/facebook/page/{objectId}")
    fun getFacebookAccountDetail(@Path("configId") configId: Int, @Path("objectId") objectId: String): Call<ResultDTO<FacebookAccountInfoDTO>>

    @GET("modulesocialplus/{configId}/facebook/object/{objectId}")
    fun getFacebookObjectDetail(@Path("configId") configId: Int, @Path("objectId") objectId: String): Call<ResultDTO<FacebookObjectDetailDTO>>

    /**
     * The returned FacebookItemsDTO carries only the data list of posts, the input
     * FacebookConverter maps to FacebookItems.
     */
    @GET("modulesocialplus/{configId}/facebook/page/{id}/posts")
    fun getFacebookItems(@Path("configId") configId: Int, @Path("id") id: String): Call<ResultDTO<FacebookItemsDTO>>

    @GET("modulesocialplus/{configId}/facebook/post/{nodeId}/comments")
    fun getFacebookComments(@Path("configId") configId: Int, @Path("nodeId") nodeId: String): Call<ResultDTO<FacebookCommentsDTO>>

    /**
     * Width and height go out as query parameters, so 96 and 96 give ?width=96&height=96; the
     * picture comes back nested in a data wrapper inside ResultDTO.
     */
    @GET("modulesocialplus/{configId}/facebook/object/{objectId}/picture")
    fun getFacebookPicture(@Path("configId") configId: Int, @Path("objectId") objectId: String,
                           @Query("width") width: Int, @Query("height") height: Int): Call<ResultDTO<NetworkResultDTO<FacebookImageDTO>>>

    /**
     * Unlike the Facebook posts, the timeline is a bare list of tweets with no data wrapper,
     * matching what TwitterConverter takes.
     */
    @GET("modulesocialplus/{configId}/twitter/user/{username}/timeline")
    fun getTwitterTimeline(@Path("configId") configId: Int, @Path("username") username: String): Call<ResultDTO<List<TwitterItemDTO>>>

    @GET("modulesocialplus/{configId}/twitter/user/{username}")
    fun getTwitterAccount(@Path("configId") configId: Int, @Path("username") username: String): Call<ResultDTO<TwitterAccountDTO>>
}
