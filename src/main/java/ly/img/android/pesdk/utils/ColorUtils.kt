package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import kotlin.math.roundToInt

object ColorUtils {

    /** [value] rounded to the nearest whole number (pixel sizes from dp values). */
    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()

    /** The colour resource [resId] of [context], resolved with [theme] where the platform allows. */
    @JvmStatic
    fun getColor(context: Context, resId: Int, theme: Resources.Theme?): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColor(resId, theme)
        } else {
            @Suppress("DEPRECATION")
            context.resources.getColor(resId)
        }

    /** A paint alpha (0..255) from [value], rounded and kept inside that range. */
    @JvmStatic
    fun toAlpha(value: Float): Int = MathUtils.clamp(value.roundToInt(), 0, 255)
}
