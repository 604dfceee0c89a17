package fr.zenberel.modules.municipalstaff.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.municipalstaff.core.rest.dto.StaffDTO

/**
 * Repository for municipal staff services
 */
class MunicipalStaffRepository
	: BaseRepository<MunicipalStaffService>( MunicipalStaffService::class.java, ApiServiceBuilder() )
{
	/**
	 * Get the municipal staff of a source
	 *
	 * @param sourceId the ID of the source
	 * @param maxCache the max cache for the call
	 * @param callback the callback
	 */
	fun getMunicipalStaff(
		sourceId: Long,
		maxCache: Int,
		callback: ApiCache.Callback<List<StaffDTO>>
	)
	{
		// The service result is wrapped in a ResultDTO, so this variant hands the callback the
		// unwrapped staff list rather than the wrapper.
		makeCallWithResultDTOResponse( service.getMunicipalStaff( sourceId ), maxCache, callback )
	}
}
