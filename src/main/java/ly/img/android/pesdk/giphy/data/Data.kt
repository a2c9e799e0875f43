package ly.img.android.pesdk.giphy.data

import org.json.JSONObject

/**
 * One sticker of the sticker service: its id and the addresses of its renditions.
 * Read from one entry of a response's `data` array.
 */
data class Data(
    val id: String,
    val images: Images?
) {
    companion object {
        /** Reads an entry `{"id": ..., "images": {...}}`; an entry without an id is malformed. */
        @JvmStatic
        fun fromJson(json: JSONObject): Data = Data(
            json.getString("id"),
            json.optJSONObject("images")?.let { Images.fromJson(it) }
        )
    }
}

/**
 * The renditions of a sticker: a small preview for the grid and the original for the layer.
 */
data class Images(
    val previewGif: Image?,
    val original: Image?
) {
    companion object {
        /** Reads `{"preview_gif": {...}, "original": {...}}`; a missing rendition stays null. */
        @JvmStatic
        fun fromJson(json: JSONObject): Images = Images(
            json.optJSONObject("preview_gif")?.let { Image.fromJson(it) },
            json.optJSONObject("original")?.let { Image.fromJson(it) }
        )
    }
}

/**
 * One rendition of a sticker, reachable at [url].
 */
data class Image(
    val url: String?
) {
    companion object {
        /** Reads `{"url": ...}`; a missing, null or empty address gives null. */
        @JvmStatic
        fun fromJson(json: JSONObject): Image =
            Image(if (json.isNull("url")) null else json.getString("url").ifEmpty { null })
    }
}
