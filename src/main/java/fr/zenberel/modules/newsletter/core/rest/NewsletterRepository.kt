package fr.zenberel.modules.newsletter.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.newsletter.core.model.NewslettersData
import okhttp3.ResponseBody

/**
 * Repository for the newsletters
 */
class NewsletterRepository : BaseRepository<NewsletterService>( NewsletterService::class.java, ApiServiceBuilder() )
{
	/**
	 * Send the newsletter data to the server
	 *
	 * @param sourceId the ID of the source
	 * @param newsletterData the newsletter data
	 * @param maxCache the max cache for this call
	 * @param callback the callback
	 */
	fun sendNewsletterData(
		sourceId: Long,
		newsletterData: NewslettersData,
		maxCache: Int,
		callback: ApiCache.Callback<ResponseBody>
	)
	{
		// The server answer is taken as a raw ResponseBody with no ResultDTO wrapper, so plain
		// makeCall is used instead of the unwrapping variant.
		makeCall( service.sendNewsletterData( sourceId, newsletterData ), maxCache, callback )
	}
}
