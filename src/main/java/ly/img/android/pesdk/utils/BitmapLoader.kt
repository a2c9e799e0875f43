package ly.img.android.pesdk.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max

/**
 * Bitmap helpers: decoding resources and files, and empty stand-in bitmaps.
 */
object BitmapLoader {

    /** A shared 1×1 transparent bitmap, for "nothing to draw". */
    @JvmField
    val EMPTY: Bitmap = createEmptyBitmap()

    /** A new 1×1 transparent bitmap. */
    @JvmStatic
    fun createEmptyBitmap(): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** The drawable resource decoded at its density; a 1×1 empty bitmap if it cannot be decoded. */
    @JvmStatic
    fun decodeResource(context: Context, resId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId) ?: createEmptyBitmap()

    /** Width and height of a bitmap resource ({0, 0} if it is not one), without decoding it. */
    @JvmStatic
    fun getResourceSize(context: Context, resId: Int): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resId, options)
        return intArrayOf(max(0, options.outWidth), max(0, options.outHeight))
    }

    /**
     * The image file at [path], subsampled by powers of two so its longer side stays at or above
     * [size]; scaled to exactly [size] on its longer side when [exact]. Null if it cannot be read.
     */
    @JvmStatic
    fun loadBitmap(path: String, size: Int, exact: Boolean): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val longer = max(bounds.outWidth, bounds.outHeight)
        if (longer <= 0) return null
        var sample = 1
        while (size > 0 && longer / (sample * 2) >= size) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        if (!exact || size <= 0) return bitmap
        val scale = size.toFloat() / max(bitmap.width, bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()), true)
    }
}
