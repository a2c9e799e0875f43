package content

import android.content.ContentResolver
import android.net.Uri
import app.context.AppContextHolder
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/** Opens the export targets the editor writes to. */
object ContentOutput {
    /**
     * Opens [uri] for writing, replacing its content: a `file:` uri (or a plain path) as a file,
     * anything else (a `content:` uri from the gallery or the user) through the content resolver.
     *
     * @throws IOException (a [FileNotFoundException]) if the target can't be written.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun openOutputStream(uri: Uri): OutputStream = when (uri.scheme?.lowercase()) {
        null, "", ContentResolver.SCHEME_FILE -> {
            val path = uri.path ?: throw FileNotFoundException(uri.toString())
            FileOutputStream(File(path))
        }
        else -> AppContextHolder.getAppContext().contentResolver.openOutputStream(uri, "wt")
            ?: throw FileNotFoundException(uri.toString())
    }
}
