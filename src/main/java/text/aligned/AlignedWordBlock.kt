package text.aligned

import android.graphics.Canvas
import android.text.TextPaint
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.render.StringList

/**
 * A line of at least two words where one word stands big at one side and the others are stacked
 * in two rows beside it: [Alignment.left] puts the first word at the left, [Alignment.right] the
 * last word at the right. The big word is as high as both rows together with their gap, and all
 * of it fills the block width.
 */
class AlignedWordBlock(
    val words: StringList,
    width: Float,
    val attributes: BlockAttributes,
    val alignment: Alignment
) : TextBlock(width) {

    enum class Alignment { left, right }

    private class Part(val text: String, val paint: TextPaint) {
        var x = 0f
        var baseline = 0f
        var textSize = 0f
    }

    private val parts = ArrayList<Part>()

    override fun onPrepare() {
        parts.clear()
        if (words.isEmpty()) {
            size.set(width, 0f)
            return
        }
        val bigWord = if (alignment == Alignment.left) words.first() else words.last()
        val rest = StringList(if (alignment == Alignment.left) words.drop(1) else words.dropLast(1))
        val rows = rest.splitIntoGroups(2).filter { it.isNotEmpty() }

        // Per unit of row width: each row's ink height at the size that makes it that wide.
        val rowParts = rows.map { Part(it, newPaint()) }
        val rowRatios = rowParts.map { inkHeightPerWidth(it) }
        val big = Part(bigWord, newPaint())
        val bigWidthPerHeight = 1f / inkHeightPerWidth(big).coerceAtLeast(1e-6f)
        val gap = GAP
        val stackPerWidth = rowRatios.sum() + gap * (rowRatios.size - 1).coerceAtLeast(0)
        // width = bigWidth + gap * rowWidth + rowWidth with bigWidth = ratio * stack height.
        val rowWidth = if (rowParts.isEmpty()) 0f
        else width / (bigWidthPerHeight * stackPerWidth + gap + 1f)
        val height = if (rowParts.isEmpty()) width / bigWidthPerHeight else rowWidth * stackPerWidth
        val bigWidth = if (rowParts.isEmpty()) width else bigWidthPerHeight * height

        val bigX = if (alignment == Alignment.left) 0f else width - bigWidth
        val rowsX = if (alignment == Alignment.left) width - rowWidth else 0f
        fit(big, bigWidth, bigX, 0f)
        parts.add(big)
        var y = 0f
        for ((i, part) in rowParts.withIndex()) {
            fit(part, rowWidth, rowsX, y)
            parts.add(part)
            y += rowRatios[i] * rowWidth + gap * rowWidth
        }
        size.set(width, height)
    }

    private fun newPaint() = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        typeface = attributes.font.typeface
        textSize = REFERENCE
    }

    private fun inkHeightPerWidth(part: Part): Float {
        part.paint.textSize = REFERENCE
        val w = part.paint.measureText(part.text)
        val bounds = android.graphics.Rect()
        part.paint.getTextBounds(part.text, 0, part.text.length, bounds)
        return if (w <= 0f) 0f else bounds.height() / w
    }

    private fun fit(part: Part, targetWidth: Float, x: Float, top: Float) {
        part.paint.textSize = REFERENCE
        val w = part.paint.measureText(part.text)
        part.textSize = if (w <= 0f) 0f else REFERENCE * targetWidth / w
        part.paint.textSize = part.textSize
        val bounds = android.graphics.Rect()
        part.paint.getTextBounds(part.text, 0, part.text.length, bounds)
        part.x = x
        part.baseline = top - bounds.top
    }

    override fun draw(canvas: Canvas, color: Int) {
        for (part in parts) {
            if (part.textSize <= 0f) continue
            part.paint.textSize = part.textSize
            part.paint.color = color
            canvas.drawText(part.text, part.x, part.baseline, part.paint)
        }
    }

    private companion object {
        const val REFERENCE = 100f
        /** The gap between the rows and beside them, as a fraction of the row width. */
        const val GAP = 0.04f
    }
}
