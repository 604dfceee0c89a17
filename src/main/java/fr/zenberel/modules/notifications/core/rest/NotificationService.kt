package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.notifications.core.model.LocalizePush
import fr.zenberel.modules.notifications.core.model.MobileUser
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import fr.zenberel.modules.notifications.core.model.Register
import fr.zenberel.modules.notifications.core.model.RegisterApps
import fr.zenberel.modules.notifications.core.model.UserInformation
import fr.zenberel.modules.notifications.core.model.Zone
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Service for accessing the notifications
 */
interface NotificationService
{
	/**
	 * Get push categories
	 *
	 * @param appId the ID of the organization's app
	 *
	 * @return the list of push categories
	 */
	@GET( "push/{appId}/categories" )
	fun getPushCategories( @Path( "appId" ) appId: Int ): Call<ResultDTO<List<NotificationCategory>>>

	/**
	 * Get the notification zones
	 *
	 * @param appId the ID of the organization's app
	 *
	 * @return the list of zones
	 */
	@GET( "push/zones/{appId}" )
	fun getZones( @Path("appId") appId: Int ): Call<ResultDTO<List<Zone>>>

	/**
	 * Get the notification messages
	 *
	 * @param appId the ID of the organization's app
	 *
	 * @return the list of messages
	 */
	@GET( "push/{appId}/android" )
	fun getPushMessages( @Path( "appId" ) appId: Int ): Call<ResultDTO<List<NotificationMessage>>>

	/**
	 * Get a notification message
	 *
	 * @param appId the ID of the organization's app
	 * @param id the ID of the notification
	 *
	 * @return the notification message
	 */
	@GET( "push/{appId}/android/{id}" )
	fun getPushMessage( @Path( "appId" ) appId: Int, @Path( "id" ) id: Long ): Call<ResultDTO<NotificationMessage>>

	/**
	 * Register the device
	 *
	 * @param appId the ID of the organization's app
	 * @param register the register DTO
	 */
	@POST( "push/{appId}/register" )
	fun register( @Path( "appId" ) appId: Int, @Body register: Register ): Call<ResponseBody>

	/**
	 * Register the app
	 *
	 * @param register the register DTO
	 */
	@POST( "mobileuser/apps" )
	fun registerApps( @Body register: RegisterApps ): Call<ResponseBody>

	/**
	 * Update the location of the device
	 *
	 * @param localizePush the data
	 */
	@POST( "mobileuser/updatelocation" )
	fun localizePush( @Body localizePush: LocalizePush ): Call<ResponseBody>

	/**
	 * Get the user's dashboard
	 *
	 * @param userInformation the information about the user
	 *
	 * @return the information about the user
	 */
	@POST( "mobileuser/info" )
	fun getMainDashboard( @Body userInformation: UserInformation ): Call<ResultDTO<MobileUser>>
}
