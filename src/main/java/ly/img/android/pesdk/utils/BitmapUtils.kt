package ly.img.android.pesdk.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Bitmap helpers of the image drawing code.
 */
object BitmapUtils {
    /**
     * A new transparent 1 × 1 bitmap, drawn where an image cannot be decoded. Each read makes a new
     * one, as drawers recycle the bitmap they drew.
     */
    @JvmStatic
    val a: Bitmap
        get() = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** The drawable resource [resId] decoded at its pixel size, or [a] if it cannot be decoded. */
    @JvmStatic
    fun g(resources: Resources, resId: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inScaled = false }
        return BitmapFactory.decodeResource(resources, resId, options) ?: a
    }
}
