package ly.img.android.pesdk.utils

import android.content.Context
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes

/**
 * Sizes of bitmaps, read without decoding their pixels.
 */
object BitmapLoader {

    /**
     * Width and height of the drawable resource [resourceId]: the pixel size of a bitmap resource
     * as it would be decoded for this display, or the intrinsic size of any other drawable (vector,
     * shape; -1 on an axis it does not define). `[0, 0]` for a missing resource.
     */
    @JvmStatic
    fun getResourceSize(context: Context, @DrawableRes resourceId: Int): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeResource(context.resources, resourceId, options)
        } catch (e: RuntimeException) {
            options.outWidth = -1
        }
        if (options.outWidth > 0 && options.outHeight > 0) {
            return intArrayOf(options.outWidth, options.outHeight)
        }
        return try {
            val drawable = context.resources.getDrawable(resourceId, context.theme)
            intArrayOf(drawable.intrinsicWidth, drawable.intrinsicHeight)
        } catch (e: RuntimeException) {
            intArrayOf(0, 0)
        }
    }
}
