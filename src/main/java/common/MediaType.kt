/*
 * fromUri asks the content resolver only for content: uris and keeps its answer when it is a known
 * kind; otherwise the lowercased extension is matched against three fixed lists, and extensions
 * outside them go through Android's MimeTypeMap and fromMimeType.
 */
package common

import android.net.Uri
import android.webkit.MimeTypeMap
import app.context.AppContextHolder
import java.util.Locale

/**
 * The kind of media a Uri points at: by the type its content provider names, else by the file
 * extension.
 */
enum class MediaType {
    IMAGE,
    VIDEO,
    AUDIO,
    UNKNOWN;

    companion object {
        /**
         * Lowercase and without the dot, matching the extension as fromUri cuts it.
         */
        private val videoExtensions = setOf("mp4", "m4v", "mov", "3gp", "3g2", "webm", "mkv", "ts")
        private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")
        private val audioExtensions = setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "amr")

        /** The media type of a MIME type such as "video/mp4". */
        @JvmStatic
        fun fromMimeType(mimeType: String?): MediaType = when {
            mimeType == null -> UNKNOWN
            // Prefixes are case-sensitive: "Video/mp4" gives UNKNOWN.
            mimeType.startsWith("video/") -> VIDEO
            mimeType.startsWith("image/") -> IMAGE
            mimeType.startsWith("audio/") -> AUDIO
            else -> UNKNOWN
        }

        @JvmStatic
        fun fromUri(uri: Uri): MediaType {
            if (uri.scheme == "content") {
                val type = try {
                    AppContextHolder.getAppContext().contentResolver.getType(uri)
                } catch (e: RuntimeException) {
                    null
                }
                fromMimeType(type).takeIf { it != UNKNOWN }?.let { return it }
            }
            // Text after the last dot: "clip.Final.MP4" gives "mp4", so VIDEO; a segment with no
            // dot gives "", so UNKNOWN.
            val extension = (uri.lastPathSegment ?: "").substringAfterLast('.', "").lowercase(Locale.ROOT)
            return when (extension) {
                in videoExtensions -> VIDEO
                in imageExtensions -> IMAGE
                in audioExtensions -> AUDIO
                "" -> UNKNOWN
                else -> fromMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
            }
        }
    }
}
