package ly.img.android.pesdk.utils

import android.media.ExifInterface
import android.util.Log
import java.io.IOException

/** The orientation stored in an image file's EXIF data. */
object ImageOrientation {

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that shows the image at [path] upright;
     * 0 for files without EXIF orientation or that can't be read.
     */
    @JvmStatic
    fun getRotation(path: String): Float {
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            Log.w("ImageOrientation", "Can't read the EXIF data of $path", e)
            ExifInterface.ORIENTATION_NORMAL
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90f
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180f
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270f
            else -> 0f
        }
    }
}
