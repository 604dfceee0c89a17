/*
 * Repository for the inform module. Configuration and sheet reads go through the inherited
 * makeCallWithResultDTOResponse with the caller's maxCache, while reportIssue builds a multipart
 * upload and sends it through makeCall with CacheStrategy.NO_CACHE. The upload holds one JSON part
 * plus one part per image file, and its callback receives the raw ResponseBody.
 */
package fr.zenberel.modules.inform.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.inform.core.model.InformConfiguration
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class InformRepository : BaseRepository<InformService>(InformService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<InformConfiguration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    fun getSheets(dto: GetSheetsDTO, maxCache: Int, callback: ApiCache.Callback<ArrayList<SheetDTO>>) {
        makeCallWithResultDTOResponse(service.getSheets(dto), maxCache, callback)
    }

    fun reportIssue(sourceId: Long, json: String, images: List<File>, callback: ApiCache.Callback<ResponseBody>) {
        val files: MutableList<MultipartBody.Part> = ArrayList()

        // JSON issue
        val jsonPart = json.toByteArray()
        files.add(MultipartBody.Part.createFormData("issue", "issue.json", jsonPart.toRequestBody(MultipartBody.FORM, 0, jsonPart.size)))

        // Image issue, if any
        for (file in images) {
            files.add(MultipartBody.Part.createFormData("images", file.name, file.asRequestBody(MultipartBody.FORM)))
        }

        makeCall(service.reportIssue(sourceId, files), CacheStrategy.NO_CACHE, callback)
    }

}
