/*
 * Loads surveys and survey lists and submits survey answers through SurveyService, with results
 * delivered through ApiCache callbacks. The two reads go through makeCallWithResultDTOResponse
 * with the caller's maxCache. The submission uses makeCall with a fixed cache strategy.
 */
package fr.zenberel.modules.survey.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.survey.core.model.SurveyList
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO
import fr.zenberel.modules.survey.core.rest.dto.SurveyResultDTO

import okhttp3.ResponseBody

class SurveyRepository : BaseRepository<SurveyService>(SurveyService::class.java, ApiServiceBuilder()) {


    fun getSurvey(surveyId: Long, surveyType: String, maxCache: Int, callback: ApiCache.Callback<SurveyDTO>) {
        makeCallWithResultDTOResponse(service.getSurvey(Config.getInstance().id, surveyId, surveyType), maxCache, callback)
    }

    fun sendSurvey(surveyId: Long, surveyResult: SurveyResultDTO, callback: ApiCache.Callback<ResponseBody>) {
        // Submitting takes no maxCache from the caller: CacheStrategy.NO_CACHE is passed instead,
        // and the reply arrives as a raw ResponseBody.
        makeCall(service.sendSurvey(Config.getInstance().id, surveyId, surveyResult), CacheStrategy.NO_CACHE, callback)
    }

    fun getSurveyList(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<SurveyList>) {
        // Unlike the other two calls, the list request sends only sourceId, without the Config id.
        makeCallWithResultDTOResponse(service.getSurveyList(sourceId), maxCache, callback)
    }
}
