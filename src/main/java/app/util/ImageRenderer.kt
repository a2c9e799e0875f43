package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import app.context.AppContextHolder
import app.geometry.MultiRect
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.BitmapUtils

/**
 * Creates a [NinePatchDrawable] from this bitmap that stretches the area inside [capInsets].
 *
 * This bitmap should be recycled by the caller, if desired.
 */
fun Bitmap.toNinePatchDrawable(capInsets: Rect): NinePatchDrawable {
    // Serialized nine patch chunk: header, two x divs, two y divs and nine colors (1 = no color)
    val np = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder())
    np.put(0x01.toByte())
    np.put(2.toByte())
    np.put(2.toByte())
    np.put(9.toByte())
    np.putInt(0x00000000)
    np.putInt(0x00000000)
    np.putInt(0x00000000)
    np.putInt(0x00000000)
    np.putInt(0x00000000)
    np.putInt(0x00000000)
    np.putInt(0x00000000)
    // The stretch area runs from the left inset to width minus the right inset, e.g. width 100
    // with insets 10 and 20 stretches 10..80.
    np.putInt(capInsets.left)
    np.putInt(width - capInsets.right)
    // The same rule applies vertically, e.g. height 50 with insets 5 and 5 stretches 5..45.
    np.putInt(capInsets.top)
    np.putInt(height - capInsets.bottom)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)
    np.putInt(0x00000001)

    return NinePatchDrawable(AppContextHolder.resources, NinePatch(this, np.array(), null))
}

/**
 * Draw [image] onto [Canvas], described by nine patch [capInsets] if given.
 */
fun Canvas.drawImage(image: ImageSource, destination: MultiRect, paint: Paint, mode: Alignment, capInsets: Rect? = null) {
    // For FIT the caller's destination is drawn into as is and must not be released below.
    var rect = destination
    when (mode) {
        Alignment.FIT -> {
        }
        // CENTER replaces rect with a new pooled rect centered on the destination, which is
        // released after drawing.
        Alignment.CENTER -> rect =
            MultiRect.fitInside(image.size.width.toDouble(), image.size.height.toDouble(), rect.width().toDouble(), rect.height().toDouble())
                .centerOn(rect.centerX(), rect.centerY())
    }

    val bitmap = image.getBitmap(
        rect.width().roundToInt(),
        rect.height().roundToInt(),
        false
    ) ?: BitmapUtils.a

    // An all-zero inset rect counts as no insets and draws the plain bitmap.
    if (capInsets != null && !capInsets.isZeroRect()) {
        val ninePatche = bitmap.toNinePatchDrawable(capInsets).apply {
            setBounds(rect.left.roundToInt(), rect.top.roundToInt(), rect.right.roundToInt(), rect.bottom.roundToInt())
            paint.let {
                // Copies the caller's paint into the drawable's own paint, so turning off
                // antialiasing leaves the caller's paint unchanged.
                this.paint.set(paint)
                this.paint.isAntiAlias = false
            }
        }
        ninePatche.draw(this)
    } else {
        drawBitmap(bitmap, null, rect, paint)
    }
    // The bitmap is recycled in both branches and must not be kept past this call.
    bitmap.recycle()

    // Only the rect created here for CENTER is released
    if(mode != Alignment.FIT) rect.releaseToPool()
}

/**
 * Returns true if this [Rect] is ZERO in each field.
 */
fun Rect.isZeroRect(): Boolean {
    return top == 0 && left == 0 && right == 0 && bottom == 0
}

/**
 * Set the tint color for [Paint].
 *
 * Shorthand for creating [ColorMatrixColorFilter] that keeps the source alpha, scaled by the alpha of the tint color,
 * and sets the rgb values of the tint color.
 */
fun Paint.setColorTint(color: Int) {
    // Source rgb is ignored and replaced by the tint's rgb; alpha is source alpha times tint alpha
    // / 255, so tint alpha 128 roughly halves it.
    setColorFilter(
        ColorMatrixColorFilter(
            floatArrayOf(
                0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                0f, 0f, 0f, Color.alpha(color) / 255f, 0f
            )
        )
    )
}
