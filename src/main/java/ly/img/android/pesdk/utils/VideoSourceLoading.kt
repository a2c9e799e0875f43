package ly.img.android.pesdk.utils

import android.content.Intent
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.io.File

/**
 * A picked or configured Uri in a form the decoders open: a document keeps its read permission
 * beyond this session where the provider grants that, a bare path becomes a file Uri. Null for an
 * empty Uri or a scheme no decoder reads.
 */
fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri? {
    return when (uri.scheme) {
        "content" -> {
            try {
                app.context.AppContextHolder.getAppContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                // The provider grants no lasting permission; the one of the pick is enough here.
            }
            uri
        }
        "file", "android.resource", "http", "https" -> uri
        null, "" -> uri.path?.takeIf { it.isNotEmpty() }?.let { Uri.fromFile(File(it)) }
        else -> null
    }
}

/**
 * Reads the format of a video (size, frame rate, duration) before it joins the composition, so
 * its part knows its length at once. Runs on the calling (worker) thread.
 */
fun loadVideoSource(stateHandler: StateHandler, videoSource: VideoSource): VideoSource {
    videoSource.fetchFormatInfo()
    return videoSource
}
