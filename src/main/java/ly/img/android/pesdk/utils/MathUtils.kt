package ly.img.android.pesdk.utils

object MathUtils {

    @JvmStatic
    fun min(a: Int, b: Int): Int = if (a < b) a else b

    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double): Double = if (value < min) min else if (value > max) max else value
}
