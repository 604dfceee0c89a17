package fr.zenberel.modules.common.deeplink

import android.net.Uri
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.item.App
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.model.item.Network
import fr.zenberel.modules.common.model.item.Webcam
import kotlin.text.Regex

/**
 * Only the static analyse entry point is exposed; the private constructor prevents instances.
 */
class DeepLinkAnalyser private constructor() {

    companion object {

        /**
         * @param uri
         * Supported uri formats:
         * - application/:appId
         * - application/:appId/:anyData
         * - data/article/:articleId
         * - data/article?importId=:importId
         * - data/webcam/:webcamId
         * - data/module/:sourceId
         * - data/module?type=:sourceType
         * @return
         * - an App Item if the uri is matching the application/appId format
         * - for the application/appId/anyData format: the item for anyData if appId is the current application,
         *   otherwise an App Item whose start item is a Network Item for anyData
         * - a Module Item if the uri is matching the data/module/sourceId format
         * - a first Module Item (based on source type) if the uri is matching the data/module?type=sourceType format
         * - an Article Item if the uri is matching the data/article/articleId or data/article?importId=importId format
         * - a Webcam Item if the uri is matching the data/webcam/webcamId format
         */
        @JvmStatic
        fun analyse(uri: Uri): BaseItem? {
            var matchResult: MatchResult?

            matchResult = Regex("application/(\\d+)$").find(uri.toString())
            if (matchResult != null) {
                // The digit group can exceed Long range, in which case toLong throws
                // NumberFormatException rather than returning null.
                val appId = matchResult.groups[1]!!.value.toLong()
                val app = App()
                app.id = appId
                return app
            }

            // Checked after the bare application/:appId pattern, so this one only sees URIs with a
            // trailing path; the captured tail keeps its encoding and is rebuilt under the
            // original scheme.
            matchResult = Regex("application/(\\d+)/(.*)$").find(uri.toString())
            if (matchResult != null) {
                val appId = matchResult.groups[1]!!.value.toLong()
                val subUri = Uri.Builder().scheme(uri.scheme).appendEncodedPath(matchResult.groups[2]!!.value).build()
                // A link to the current application is unwrapped and analysed again on its tail,
                // so nested links resolve to the inner item; any other app gets the tail as a
                // Network start item.
                return if (appId == Config.getInstance().id.toLong())
                    analyse(subUri)
                else {
                    val app = App()
                    app.id = appId
                    app.startItem = Network(null, subUri.toString(), false)
                    app
                }
            }

            matchResult = Regex("data/module/(\\d+)$").find(uri.toString())
            if (matchResult != null) {
                val sourceId = matchResult.groups[1]!!.value.toLong()
                val module = fr.zenberel.modules.common.model.item.Module()
                module.id = sourceId
                return module
            }

            // Only word characters are accepted as the type, so a type containing '-' or '.' never
            // matches and the URI falls through to later patterns.
            matchResult = Regex("data/module\\?type=(\\w+)$").find(uri.toString())
            if (matchResult != null) {
                val sourceType = matchResult.groups[1]!!.value
                val firstSource = Config.getInstance().getFirstSourceForKey(sourceType)
                if (firstSource != null) {
                    val module = fr.zenberel.modules.common.model.item.Module()
                    module.id = firstSource.id
                    return module
                }
                // An unknown source type returns null here instead of trying the remaining
                // patterns.
                return null
            }

            matchResult = Regex("data/article/(\\d+)$").find(uri.toString())
            if (matchResult != null) {
                val articleId = matchResult.groups[1]!!.value.toLong()
                val article = Article()
                article.id = articleId
                return article
            }

            // The import id may be any printable ASCII run, spaces included, up to the end of the
            // string.
            matchResult = Regex("data/article\\?importId=([ -~]+)$").find(uri.toString())
            if (matchResult != null) {
                val importId = matchResult.groups[1]!!.value
                val article = Article()
                article.importId = importId
                return article
            }

            matchResult = Regex("data/webcam/(\\d+)$").find(uri.toString())
            if (matchResult != null) {
                val webcamId = matchResult.groups[1]!!.value.toLong()
                val webcam = Webcam()
                webcam.id = webcamId
                return webcam
            }

            // Null when no supported format matches.
            return null
        }

    }

}
