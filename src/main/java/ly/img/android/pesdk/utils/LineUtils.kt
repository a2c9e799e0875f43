package ly.img.android.pesdk.utils

/**
 * Helpers for the line through two points given as [x1, y1, x2, y2] (a rotated edge). A line
 * parallel to the asked axis gives a non-finite result, which callers test for.
 */
object LineUtils {

    /** The x where the line through points[0..3] crosses the horizontal line at [y]. */
    @JvmStatic
    fun a(points: FloatArray, y: Float): Float =
        points[0] + (y - points[1]) * (points[2] - points[0]) / (points[3] - points[1])

    /** The y where the line through points[0..3] crosses the vertical line at [x]. */
    @JvmStatic
    fun b(points: FloatArray, x: Float): Float =
        points[1] + (x - points[0]) * (points[3] - points[1]) / (points[2] - points[0])
}
