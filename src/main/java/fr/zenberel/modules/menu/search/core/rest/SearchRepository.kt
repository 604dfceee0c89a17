package fr.zenberel.modules.menu.search.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

/**
 * Repository for accessing the search service
 */
class SearchRepository :
	BaseRepository<SearchService>( SearchService::class.java, ApiServiceBuilder() )
{
	/**
	 * Search for an item
	 *
	 * @param sourceId the ID of the source
	 * @param query the query to search
	 * @param maxCache the max cache for this request
	 * @param callback the callback
	 */
	fun search(
		sourceId: Long,
		query: String,
		maxCache: Int,
		callback: ApiCache.Callback<List<BaseItem>>
	)
	{
		// The service call returns a ResultDTO wrapper, so the variant that unwraps the result is
		// used and the callback receives the bare item list.
		makeCallWithResultDTOResponse(
			service.search( sourceId, query ), maxCache, callback )
	}
}
