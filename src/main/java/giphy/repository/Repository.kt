package giphy.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ly.img.android.pesdk.giphy.data.Data
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Client of the sticker web service. It asks `<baseUrl>/search` and `<baseUrl>/trending` for one
 * page of stickers at a time (`api_key`, `q`, `limit`, `offset`, `rating`, `lang` as query
 * parameters) and reads the JSON answer
 * `{"data": [sticker, ...], "pagination": {"total_count", "count", "offset"}}`.
 *
 * One instance serves the app; its [baseUrl] is set from GiphySettings.serverUrl.
 */
class Repository private constructor() {

    /**
     * Base address of the service's sticker endpoints, without a trailing slash needed
     * (e.g. `http://127.0.0.1:8080/v1/stickers`). Empty means none is configured.
     */
    @Volatile
    var baseUrl: String = ""

    /**
     * One page of the stickers matching [query].
     *
     * @throws IOException if the service cannot be reached or answers with an error.
     * @throws JSONException if the answer is not a sticker page.
     */
    suspend fun search(query: String, apiKey: String, limit: Int, offset: Int, rating: String?, language: String?): StickerPage =
        fetch("search", linkedMapOf("api_key" to apiKey, "q" to query, "limit" to limit.toString(),
            "offset" to offset.toString(), "rating" to rating, "lang" to language))

    /**
     * One page of the stickers the service currently ranks highest.
     *
     * @throws IOException if the service cannot be reached or answers with an error.
     * @throws JSONException if the answer is not a sticker page.
     */
    suspend fun trending(apiKey: String, limit: Int, offset: Int, rating: String?, language: String?): StickerPage =
        fetch("trending", linkedMapOf("api_key" to apiKey, "limit" to limit.toString(),
            "offset" to offset.toString(), "rating" to rating, "lang" to language))

    private suspend fun fetch(endpoint: String, parameters: Map<String, String?>): StickerPage = withContext(Dispatchers.IO) {
        val base = baseUrl.trimEnd('/')
        if (base.isEmpty()) throw IOException("No sticker server address is set (GiphySettings.serverUrl)")
        val url = URL("$base/$endpoint?" + queryString(parameters))
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            if (code !in 200..299) {
                val message = connection.errorStream?.let { errorMessage(readText(it)) }
                throw StickerServerException(code, message ?: connection.responseMessage)
            }
            StickerPage.fromJson(JSONObject(readText(connection.inputStream)))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * A service error, with the HTTP status it answered (401 for a refused key, 4xx for a bad
     * request, 5xx for a failure on its side).
     */
    class StickerServerException(val code: Int, message: String?) : IOException("Sticker server answered $code: $message")

    companion object {
        /** Connect and read timeout of each request. */
        private const val TIMEOUT_MILLIS = 15000

        @Volatile
        private var instance: Repository? = null

        @JvmStatic
        fun getInstance(): Repository =
            instance ?: synchronized(this) { instance ?: Repository().also { instance = it } }

        /** `name=value&...` with both sides URL-encoded; null or empty values are left out. */
        internal fun queryString(parameters: Map<String, String?>): String =
            parameters.filterValues { !it.isNullOrEmpty() }.entries.joinToString("&") { (name, value) ->
                URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
            }

        private fun readText(stream: InputStream): String = stream.use { it.readBytes().toString(Charsets.UTF_8) }

        /** The `message` (or `meta.msg`) of an error answer, if it is JSON. */
        private fun errorMessage(body: String): String? = try {
            val json = JSONObject(body)
            json.optString("message").ifEmpty { null } ?: json.optJSONObject("meta")?.optString("msg")?.ifEmpty { null }
        } catch (e: JSONException) {
            body.ifBlank { null }
        }
    }
}

/**
 * One page of an answer: the stickers, where they start in the whole result and how many results
 * there are in all.
 */
data class StickerPage(
    val data: List<Data>,
    val offset: Int,
    val totalCount: Int
) {
    /** Offset of the next page, or null when this page is the last one. */
    val nextOffset: Int?
        get() = if (data.isEmpty() || offset + data.size >= totalCount) null else offset + data.size

    companion object {
        /**
         * Reads `{"data": [...], "pagination": {...}}`. Without pagination the page counts as the
         * last one.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): StickerPage {
            val array = json.getJSONArray("data")
            val data = (0 until array.length()).map { Data.fromJson(array.getJSONObject(it)) }
            val pagination = json.optJSONObject("pagination")
            val offset = pagination?.optInt("offset", 0) ?: 0
            val total = pagination?.optInt("total_count", offset + data.size) ?: (offset + data.size)
            return StickerPage(data, offset, total)
        }
    }
}
