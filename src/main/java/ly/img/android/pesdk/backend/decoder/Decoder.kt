package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.context.AppContextHolder
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Opens the data behind the source uris the editor accepts.
 */
object Decoder {
    private const val ASSET_PREFIX = "/android_asset/"

    /**
     * Opens a stream on [uri]: `content:`, `android.resource:` and `file:` uris through the content
     * resolver (`file:///android_asset/…` from the app assets), `http(s):` through [URL], and a uri
     * with no scheme as a file path.
     *
     * @throws FileNotFoundException if [uri] is null or names nothing that can be opened.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun getInputStream(uri: Uri?, context: Context = AppContextHolder.getAppContext()): InputStream {
        if (uri == null) throw FileNotFoundException("No source uri given")
        return when (uri.scheme?.lowercase()) {
            null, "" -> FileInputStream(File(uri.path ?: uri.toString()))
            ContentResolver.SCHEME_FILE -> {
                val path = uri.path ?: throw FileNotFoundException(uri.toString())
                if (path.startsWith(ASSET_PREFIX)) {
                    context.assets.open(path.substring(ASSET_PREFIX.length))
                } else {
                    FileInputStream(File(path))
                }
            }
            "http", "https" -> URL(uri.toString()).openStream()
            else -> context.contentResolver.openInputStream(uri)
                    ?: throw FileNotFoundException(uri.toString())
        }
    }
}
