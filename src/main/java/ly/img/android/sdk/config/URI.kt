package ly.img.android.sdk.config

import android.net.Uri

/**
 * A resource address of the configuration, read from a string.
 */
open class URI {
    var uri: Uri? = null

    /** Reads a string; anything else leaves the address unset. */
    open fun parseRaw(rawData: Any?) {
        uri = (rawData as? String)?.let { Uri.parse(it) }
    }
}
