package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.notifications.core.model.LocalizePush
import fr.zenberel.modules.notifications.core.model.MobileUser
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import fr.zenberel.modules.notifications.core.model.Register
import fr.zenberel.modules.notifications.core.model.RegisterApps
import fr.zenberel.modules.notifications.core.model.UserInformation
import fr.zenberel.modules.notifications.core.model.Zone
import okhttp3.ResponseBody

/**
 * Repository for accessing the notifications
 */
class NotificationRepository : BaseRepository<NotificationService>( NotificationService::class.java, ApiServiceBuilder() )
{
	/**
	 * Get the push categories, waiting for the call to complete
	 *
	 * @param maxCache the max cache for this call
	 *
	 * @return the list of push categories
	 */
	fun getPushCategories( maxCache: Int ): List<NotificationCategory>
	{
		// Blocks the calling thread until the call finishes; the organization's app ID always
		// comes from the Config singleton, never from the caller.
		return makeSyncCallWithResultDTOResponse( service.getPushCategories( Config.getInstance().id ), maxCache )
	}

	/**
	 * Get the zones
	 *
	 * @param maxCache the max cache for this call
	 * @param callback the callback
	 */
	fun getZones(
		maxCache: Int,
		callback: ApiCache.Callback<List<Zone>>
	)
	{
		// Unlike the push calls, the service places the app ID after "zones" in the path, so the
		// same ID yields "push/zones/{appId}".
		makeCallWithResultDTOResponse( service.getZones( Config.getInstance().id ), maxCache, callback )
	}

	/**
	 * Get the push messages, waiting for the call to complete
	 *
	 * @param maxCache the max cache for this call
	 *
	 * @return the list of messages
	 */
	fun getPushMessages( maxCache: Int ): List<NotificationMessage>
	{
		// Blocks until complete; the service path is fixed to the android variant of the push
		// messages.
		return makeSyncCallWithResultDTOResponse( service.getPushMessages( Config.getInstance().id ), maxCache )
	}

	/**
	 * Get the notification message, waiting for the call to complete
	 *
	 * @param id the ID of the message
	 * @param maxCache the max cache for this call
	 *
	 * @return the message
	 */
	@Throws( Throwable::class )
	fun getPushMessage( id: Long, maxCache: Int ): NotificationMessage
	{
		// Blocks until complete and may throw, as the @Throws declaration states, so callers must
		// handle failure instead of getting an empty result.
		return makeSyncCallWithResultDTOResponse( service.getPushMessage( Config.getInstance().id, id ), maxCache )
	}

	/**
	 * Register a device
	 *
	 * @param register the register DTO
	 * @param maxCache the max cache for this call
	 * @param callback the callback
	 */
	fun register(
		register: Register,
		maxCache: Int,
		callback: ApiCache.Callback<ResponseBody>
	)
	{
		// Registration is scoped by the app ID from Config; the response body is passed back raw
		// with no ResultDTO unwrapping.
		makeCall( service.register( Config.getInstance().id, register ), maxCache, callback )
	}

	/**
	 * Register the apps
	 *
	 * @param register the register DTO
	 * @param maxCache the max cache for this call
	 * @param callback the callback
	 */
	fun registerApps(
		register: RegisterApps,
		maxCache: Int,
		callback: ApiCache.Callback<ResponseBody>
	)
	{
		// No app ID is sent in the path here; any app scoping has to be carried inside the
		// RegisterApps body.
		makeCall( service.registerApps( register ), maxCache, callback )
	}

	/**
	 * Update the location of the device
	 *
	 * @param localizePush the DTO
	 * @param maxCache the max cache for this call
	 * @param callback the callback
	 */
	fun localizePush(
		localizePush: LocalizePush,
		maxCache: Int,
		callback: ApiCache.Callback<ResponseBody>
	)
	{
		// The location update carries no app ID in the path, only the LocalizePush body, and
		// returns a raw ResponseBody.
		makeCall( service.localizePush( localizePush ), maxCache, callback )
	}

	/**
	 * Get the main dashboard of the user
	 *
	 * @param userInformation the user's information
	 * @param maxCache the max cache
	 * @param callback the callback
	 */
	fun getMainDashboard(
		userInformation: UserInformation,
		maxCache: Int,
		callback: ApiCache.Callback<MobileUser>
	)
	{
		// Although the request is a POST, the answer is wrapped in a ResultDTO, so the unwrapping
		// variant delivers a MobileUser to the callback.
		makeCallWithResultDTOResponse( service.getMainDashboard( userInformation ), maxCache, callback )
	}
}
