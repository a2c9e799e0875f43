package text.block

import android.graphics.Canvas
import android.graphics.Paint
import text.attributes.BlockAttributes
import text.render.StringList

/**
 * The words of one line in one row, set at the size that makes them fill the block width. The
 * block is as high as the ink of the letters (times [BlockAttributes.spacing]).
 */
open class WordBlock(
    val words: StringList,
    width: Float,
    val attributes: BlockAttributes
) : TextBlock(width) {
    protected val paint = TextPaints.create(attributes.font)
    val text: String get() = words.joinToString(" ")
    private var baseline = 0f
    private var left = 0f

    /** The text size found by [prepare]. */
    var textSize = 0f
        private set

    override fun onPrepare() {
        val text = text
        paint.typeface = attributes.font.typeface
        textSize = TextPaints.sizeForWidth(paint, text, width)
        if (textSize <= 0f) {
            size.set(width, 0f)
            return
        }
        paint.textSize = textSize
        val bounds = TextPaints.glyphBounds(paint, text)
        val inkHeight = bounds.height().toFloat()
        val height = inkHeight * attributes.spacing
        size.set(width, height)
        baseline = -bounds.top + (height - inkHeight) / 2f
        left = 0f
    }

    override fun draw(canvas: Canvas, color: Int) {
        if (textSize <= 0f) return
        paint.textSize = textSize
        paint.color = color
        paint.style = Paint.Style.FILL
        canvas.drawText(text, left, baseline, paint)
    }
}
