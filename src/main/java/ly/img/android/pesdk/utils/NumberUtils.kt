package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/** This value kept inside [min]..[max]; [min] wins if the bounds are crossed. */
fun Long.clamp(min: Long, max: Long): Long = if (this < min) min else if (this > max) max else this

/**
 * This value kept inside bounds[0]..bounds[1]. If [elastic], a value past a bound is not cut off but
 * pulled towards it: it may pass the bound by less than [range], the more it overshoots the
 * less it moves (a rubber band). Without [elastic], or with a [range] of 0 or less, it is clamped.
 */
fun Float.clampValue(bounds: FloatArray, range: Float, elastic: Boolean): Float {
    val min = bounds[0]
    val max = bounds[1]
    val bound = when {
        this < min -> min
        this > max -> max
        else -> return this
    }
    if (!elastic || range <= 0f) return bound
    val overshoot = this - bound
    val absOvershoot = if (overshoot < 0) -overshoot else overshoot
    return bound + overshoot * range / (absOvershoot + range)
}

/** See [Float.clampValue]. */
fun Long.clampValue(bounds: FloatArray, range: Float, elastic: Boolean): Float =
    toFloat().clampValue(bounds, range, elastic)

/** This duration, given in [from], converted to [to] (truncating like [TimeUnit.convert]). */
fun Long.convertUnit(from: TimeUnit, to: TimeUnit): Long = to.convert(this, from)
