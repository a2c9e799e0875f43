package ly.img.android.pesdk.utils

import android.graphics.Rect
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt

object MathUtils {

    @JvmStatic
    fun min(a: Int, b: Int): Int = if (a < b) a else b

    @JvmStatic
    fun min(a: Long, b: Long): Long = if (a < b) a else b

    @JvmStatic
    fun min(a: Float, b: Float): Float = if (a < b) a else b

    @JvmStatic
    fun max(a: Int, b: Int): Int = if (a > b) a else b

    @JvmStatic
    fun max(a: Long, b: Long): Long = if (a > b) a else b

    @JvmStatic
    fun max(a: Float, b: Float): Float = if (a > b) a else b

    /** [value], raised to [minimum] if it is below it. */
    @JvmStatic
    fun atLeast(value: Int, minimum: Int): Int = if (value < minimum) minimum else value

    @JvmStatic
    fun atLeast(value: Long, minimum: Long): Long = if (value < minimum) minimum else value

    @JvmStatic
    fun atLeast(value: Float, minimum: Float): Float = if (value < minimum) minimum else value

    /**
     * [value] kept inside [min]..[max]. The lower bound is tested first, so if [min] is above [max]
     * every value below [min] gives [min] and every other value gives [max].
     */
    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double): Double = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value

    /** [value], or [default] if it is null. */
    @JvmStatic
    fun orDefault(value: Long?, default: Long): Long = value ?: default

    /** The euclidean distance between (x1, y1) and (x2, y2). */
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * The direction from (x2, y2) back to (x1, y1) in degrees, -180..180, 0 pointing along +x.
     * Adding 180 gives the direction from the first point to the second, as LineElement does.
     */
    @JvmStatic
    fun angle(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        Math.toDegrees(atan2((y1 - y2).toDouble(), (x1 - x2).toDouble())).toFloat()

    /**
     * Maps [value] linearly from [inMin]..[inMax] onto [outMin]..[outMax]; values outside the input
     * range map outside the output range. An empty input range gives [outMin].
     */
    @JvmStatic
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float {
        val inRange = inMax - inMin
        if (inRange == 0f) return outMin
        return outMin + (value - inMin) / inRange * (outMax - outMin)
    }

    /** [value] folded into 0 until [size] (a modulo that is never negative); [size] must be positive. */
    @JvmStatic
    fun wrap(value: Long, size: Long): Long = Math.floorMod(value, size)

    /** [value] folded into 0 until [size], for indices. */
    @JvmStatic
    fun wrap(value: Int, size: Int): Int = Math.floorMod(value, size)

    /**
     * Cuts the screen rows [top]..[bottom] out of [rect]: a range that covers the bottom edge moves
     * the bottom up to [top], one that covers the top edge moves the top down to [bottom]. A range
     * inside the rect keeps the larger of the two remaining parts; a range outside leaves the rect
     * unchanged.
     */
    @JvmStatic
    fun excludeVerticalRange(rect: Rect, top: Float, bottom: Float) {
        if (bottom <= rect.top || top >= rect.bottom) return
        val cutTop = floor(top).toInt()
        val cutBottom = ceil(bottom).toInt()
        when {
            cutTop <= rect.top && cutBottom >= rect.bottom -> rect.bottom = rect.top
            cutTop <= rect.top -> rect.top = cutBottom
            cutBottom >= rect.bottom -> rect.bottom = cutTop
            cutTop - rect.top >= rect.bottom - cutBottom -> rect.bottom = cutTop
            else -> rect.top = cutBottom
        }
    }
}
