/*
 * Measures the outline bounds of text in one typeface by turning the string into a glyph path and
 * reading that path's bounds. The path and paint are built lazily without locking and are reused
 * by every call. Each call also overwrites textSize and alignment on the shared paint, so calls
 * need to stay on a single thread.
 */
package text.render

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.text.TextPaint
import app.audio.Font
import app.geometry.MultiRect

class TextPathRenderer(val typeface: Typeface) {

    constructor(font: Font) : this(typeface = font.typeface)

    val path: Path by lazy(LazyThreadSafetyMode.NONE) {
        Path()
    }

    val paint: TextPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint().apply {
            typeface = this@TextPathRenderer.typeface
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
        }
    }

    fun measureTextBounds(str: String, textSize: Float, destinationRect: MultiRect = MultiRect.obtain(), scale: Float = 1f, alignment: Paint.Align = Paint.Align.LEFT): MultiRect {
        return paint.run {
            this.textSize = textSize
            this.textAlign = alignment
            // The text is laid out with its baseline at y = 0, so glyph parts above the baseline
            // get negative top coordinates.
            getTextPath(str, 0, str.length, 0f, 0f, path)
            path.computeBounds(destinationRect, true)

            // Only the height is scaled; the width and the rect's position stay as measured.
            if (scale != 1f) {
                destinationRect.height *= scale
            }

            destinationRect
        }
    }

    companion object

}
