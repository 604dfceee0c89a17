/*
 * Declares the Retrofit endpoints for articles, contacts and generic items; each method only
 * builds an unexecuted Call whose body is a ResultDTO wrapper, with paths relative to the Retrofit
 * base URL.
 */
package fr.zenberel.modules.article.core.rest

import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.Contact
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ArticleService {

    @GET("article/{articleId}")
    fun getArticle(@Path("articleId") articleId: String): Call<ResultDTO<Article>>

    /**
     * Both values are sent as query parameters, e.g.
     * article/external?applicationId=7&importId=abc.
     */
    @GET("article/external")
    fun getArticleImportId(@Query("applicationId") applicationId: Long, @Query("importId") importId: String): Call<ResultDTO<Article>>

    @GET("contact/{id}")
    fun getContact(@Path("id") id: String): Call<ResultDTO<Contact>>

    @GET("generic/{sourceId}/items")
    fun getGenericItems(@Path("sourceId") sourceId: Long, @Query("ids") ids: String): Call<ResultDTO<List<DynamicItem>>>
}
