package ly.img.android.pesdk.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import constant.ExportFormat

/** Creates the gallery entries exports are written to. */
object ImageExporter {
    private const val TAG = "ImageExporter"

    /**
     * Creates a new gallery entry for an export in [format], named [fileName] (the extension is
     * added) in [folderName] of the pictures (or movies) collection, and gives its Uri to [callback];
     * null if none can be created. From Android 10 on the entry stays pending (hidden) until
     * [finalizeExport].
     */
    @JvmStatic
    fun createGalleryUri(context: Context, format: ExportFormat, folderName: String, fileName: String, callback: (Uri?) -> Unit) {
        val isVideo = !format.isImage && format != ExportFormat.AUTO
        val name = if (fileName.endsWith(format.extension, ignoreCase = true)) fileName else fileName + format.extension
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            format.mimeType?.let { put(MediaStore.MediaColumns.MIME_TYPE, it) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val collection = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (folderName.isEmpty()) collection else "$collection/$folderName")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val table = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = try {
            context.contentResolver.insert(table, values)
        } catch (e: RuntimeException) {
            Log.e(TAG, "Can't create a gallery entry for $name", e)
            null
        }
        callback(uri)
    }

    /** Makes a written gallery entry visible. */
    @JvmStatic
    fun finalizeExport(uri: Uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
        try {
            app.context.AppContextHolder.getAppContext().contentResolver.update(uri, values, null, null)
        } catch (e: RuntimeException) {
            Log.e(TAG, "Can't publish $uri", e)
        }
    }
}
