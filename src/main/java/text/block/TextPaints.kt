package text.block

import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import app.audio.Font

/**
 * Text measuring shared by the blocks: sizes are found by measuring at [REFERENCE_SIZE] and
 * scaling, as text width grows linearly with the text size.
 */
internal object TextPaints {
    const val REFERENCE_SIZE = 100f

    fun create(font: Font): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
        typeface = font.typeface
        textAlign = Paint.Align.LEFT
        textSize = REFERENCE_SIZE
    }

    /** The text size at which [text] is [width] wide, or 0 for text without width. */
    fun sizeForWidth(paint: TextPaint, text: String, width: Float): Float {
        paint.textSize = REFERENCE_SIZE
        val measured = paint.measureText(text)
        return if (measured <= 0f || width <= 0f) 0f else REFERENCE_SIZE * width / measured
    }

    /** The ink bounds of [text] at the paint's current size, relative to its baseline origin. */
    fun glyphBounds(paint: TextPaint, text: String): Rect {
        val bounds = Rect()
        if (text.isNotEmpty()) paint.getTextBounds(text, 0, text.length, bounds)
        return bounds
    }
}
