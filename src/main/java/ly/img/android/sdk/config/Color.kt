/*
 * Holds a color as a packed 32-bit ARGB int. parseRaw fills it from a list of 3 or 4 decimal
 * components, in the order red, green, blue and optional alpha.
 */
package ly.img.android.sdk.config

import android.util.Log

class Color {
    /**
     * The value of this color as a 32-bit argb value.
     */
    var value: Int = 0

    private fun parseComponent(holder: Any?, component: Any?): Int {
        // Double, Float and Int are accepted. Any other type, or a value outside 0.0 to 1.0, is
        // logged and yields 255.
        val decimal = if (component is Double) {
            component
        } else if (component is Float) {
            component.toDouble()
        } else if (component is Int) {
            component.toDouble()
        } else {
            null
        }

        if (decimal == null || decimal !in 0.0..1.0) {
            Log.e("ConfigLoader", "can't read color, value parts must be in range 0.0 - 1.0 $holder")
            return 0xFF
        }

        // Scaling truncates, so 0.5 × 255 = 127.5 becomes 127.
        return (decimal * 0xff).toInt()
    }

    fun parseRaw(rawData: Any?) {
        if (rawData !is ArrayList<*>) {
            return
        }
        // Starting from the current value means a wrong-sized list or a caught exception leaves
        // the color unchanged.
        var newValue = value
        try {
            if (rawData.size == 4) {
                // The input is ordered RGBA, so the fourth element is passed first, as alpha, to
                // argb.
                newValue = android.graphics.Color.argb(parseComponent(rawData, rawData[3]), parseComponent
                (rawData, rawData[0]), parseComponent(rawData, rawData[1]), parseComponent(rawData, rawData[2]))
            } else if (rawData.size == 3) {
                newValue = android.graphics.Color.argb(0xff, parseComponent(rawData, rawData[0]), parseComponent
                (rawData, rawData[1]), parseComponent(rawData, rawData[2]))
            }
            else{
                Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is " + rawData)
            }
        } catch (ex: Exception) {
            Log.e("ConfigLoader", "can't parse color value " + rawData)
        }

        value = newValue
    }

}
