package ly.img.android.sdk.config

import android.net.Uri

/**
 * An address that may also name a file of the app's assets: a path without a scheme, such as
 * "audio/song.mp3", points into the assets ("file:///android_asset/audio/song.mp3").
 */
class AssetURI : URI() {
    override fun parseRaw(rawData: Any?) {
        val raw = rawData as? String
        uri = when {
            raw == null -> null
            raw.contains("://") -> Uri.parse(raw)
            else -> Uri.parse("file:///android_asset/" + raw.trimStart('/'))
        }
    }
}
