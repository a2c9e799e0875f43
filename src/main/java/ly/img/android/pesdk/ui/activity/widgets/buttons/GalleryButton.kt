/*
 * Shows a thumbnail of the newest image whose path contains DCIM and still exists, read from the
 * external MediaStore. On construction, unless the shared initialized flag is set, the button
 * posts a check for the read permission for this Android version. If that permission is already
 * granted, it starts loadLastImage; the button never requests the permission itself. The task
 * reads the button width on the main thread, scans rows from newest to oldest, and loads the first
 * match scaled to that width. It then applies the bitmap and the EXIF-derived rotation on the main
 * thread. A host that requests the permission can pass this button as the callback to start the
 * load.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.Context
import android.graphics.Bitmap
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.provider.MediaStore
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.context.AppContextHolder
import java.io.File
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.ImageOrientation
import ly.img.android.pesdk.utils.ThreadUtils
import permissions.PermissionUtils
import permissions.PermissionUtils.PermissionCallback

@Suppress("MemberVisibilityCanPrivate")
class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : AppCompatImageButton(context, attrs, defStyleAttr), PermissionCallback {

  val loadLastImage: ThreadUtils.NamedTask

  init {
    // Posting defers the check until the constructor has returned, so loadLastImage, assigned just
    // below, is set before onPermissionGranted starts it.
    if (!initialized) post { loadIfPermitted() }
    loadLastImage = object : ThreadUtils.NamedTask("LoadLastImage" + System.identityHashCode(null)) {
      override fun run() {
        // This width is the target size passed to BitmapLoader; it is 0 if the button has not been
        // measured yet.
        val size: Int = ThreadUtils.runOnMainThreadAndWait { this@GalleryButton.measuredWidth }
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, DATE_TAKEN_COLUMN)
        val orderBy = DATE_TAKEN_COLUMN + " DESC"

        var rotation = 0f
        var photo: Bitmap? = null

        // The query can return null, in which case nothing loads; use closes the cursor after the
        // scan.
        AppContextHolder.getAppContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy)?.use {
          if (it.count > 0) {
            it.moveToFirst()

            // Newest image first; use the first existing one from the camera folder
            do {
              // Index 1 is DATA in the projection above. Rows with a null path are skipped.
              val path = it.getString(1) ?: continue
              if (path.contains("DCIM") && File(path).exists()) {
                rotation = ImageOrientation.getRotation(path)
                photo = BitmapLoader.loadBitmap(path, size, true)
                break
              }
            } while (it.moveToNext())
          }
        }

        // If no row matched, photo stays null and rotation stays 0, which clears any earlier
        // thumbnail.
        ThreadUtils.runOnMainThreadAndWait {
          this@GalleryButton.setImageBitmap(photo)
          this@GalleryButton.rotation = rotation
        }
      }
    }
  }

  private fun loadIfPermitted() {
    // Android 13 (TIRAMISU) and later need READ_MEDIA_IMAGES; older versions need
    // READ_EXTERNAL_STORAGE.
    val permission = if (SDK_INT >= TIRAMISU) READ_MEDIA_IMAGES else READ_EXTERNAL_STORAGE
    if (PermissionUtils.hasPermissions(context, arrayOf(permission))) {
      onPermissionGranted()
    }
  }

  override fun onPermissionDenied() {}

  override fun onPermissionGranted() {
    // Posting queues the start on the view's message queue, whichever thread delivered the grant.
    post { loadLastImage.start() }
  }

  companion object GalleryButtonCompanion {
    private val DATE_TAKEN_COLUMN = MediaStore.Images.ImageColumns.DATE_TAKEN

    @JvmField
    var initialized: Boolean = false

  }
}
