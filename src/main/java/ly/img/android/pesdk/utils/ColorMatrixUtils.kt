package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/**
 * Colour matrices for the adjustment values of the editor. Each value is 0 for "no change" and
 * about -1..1 for the full range, except opacity (1 = opaque). Offsets are in the 0..255 units of
 * [ColorMatrix], as a ColorMatrixColorFilter expects them.
 */
object ColorMatrixUtils {

    /** -1 gives grey, 0 no change, 1 doubled saturation. */
    @JvmStatic
    fun saturationMatrix(value: Float): ColorMatrix = ColorMatrix().apply { setSaturation(1f + value) }

    /** Scales the colours around mid grey by 1 + [value]: -1 gives flat grey, 1 doubled contrast. */
    @JvmStatic
    fun contrastMatrix(value: Float): ColorMatrix {
        val scale = 1f + value
        val offset = (1f - scale) * 127.5f
        return ColorMatrix(
            floatArrayOf(
                scale, 0f, 0f, 0f, offset,
                0f, scale, 0f, 0f, offset,
                0f, 0f, scale, 0f, offset,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }

    /** Adds [value] times full intensity to each colour channel: -1 gives black, 1 white. */
    @JvmStatic
    fun brightnessMatrix(value: Float): ColorMatrix {
        val offset = value * 255f
        return ColorMatrix(
            floatArrayOf(
                1f, 0f, 0f, 0f, offset,
                0f, 1f, 0f, 0f, offset,
                0f, 0f, 1f, 0f, offset,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }

    /** Multiplies the colours by 2^[value], like [value] photographic stops of exposure. */
    @JvmStatic
    fun exposureMatrix(value: Float): ColorMatrix {
        val scale = Math.pow(2.0, value.toDouble()).toFloat()
        return ColorMatrix().apply { setScale(scale, scale, scale, 1f) }
    }

    /** Multiplies the alpha channel by [value]. */
    @JvmStatic
    fun opacityMatrix(value: Float): ColorMatrix = ColorMatrix().apply { setScale(1f, 1f, 1f, value) }
}
