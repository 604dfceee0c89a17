/*
 * Repository for employment data scoped by a source id: configuration, paged job searches and
 * job-title lookup. Each method builds a Retrofit Call on the service and hands it, with maxCache
 * and the callback, to the inherited makeCallWithResultDTOResponse, so results arrive only through
 * the callback.
 */
package fr.zenberel.modules.employment.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration
import fr.zenberel.modules.employment.core.model.EmploymentSearch
import fr.zenberel.modules.employment.core.model.JobTitles

class EmploymentRepository : BaseRepository<EmploymentService>(EmploymentService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(
            sourceId: Long,
            maxCache: Int,
            callback: ApiCache.Callback<EmploymentConfiguration>
    ) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    /**
     * Search arguments are forwarded unchanged; contractTypeIds is a single String, so the caller
     * must join any list of ids, and limit and page select the slice of results.
     */
    fun getEmployments(
            sourceId: Long,
            jobTitle: String,
            contractTypeIds: String,
            limit: Long,
            page: Long,
            maxCache: Int,
            callback: ApiCache.Callback<EmploymentSearch>
    ) {
        makeCallWithResultDTOResponse(service.getEmployments(sourceId, jobTitle, contractTypeIds, limit, page), maxCache, callback)
    }

    fun getJobTitles(
            sourceId: Long,
            jobTitle: String,
            maxCache: Int,
            callback: ApiCache.Callback<JobTitles>
    ) {
        makeCallWithResultDTOResponse(service.getJobTitles(sourceId, jobTitle), maxCache, callback)
    }

}
