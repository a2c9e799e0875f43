package linedecoration

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import text.block.TextBlock

/**
 * A block of drawn lines above or below the text, [width] wide and [height] high, in the layer
 * colour.
 */
class LineDecoration(
    width: Float,
    private val height: Float,
    offset: Float = 0f,
    val style: LineStyle
) : TextBlock(width) {

    enum class LineStyle {
        /** One thin line across the width. */
        longLine,
        /** A thin line across the width with a shorter one under it. */
        longAndShortLine,
        /** One bar of the full height. */
        rect,
        /** Two bars, each a third of the height. */
        doubleRect,
        /** Two bars, the first one dashed. */
        doubleRectFirstPunctuated,
        /** Two bars, the second one dashed. */
        doubleRectSecondPunctuated
    }

    init {
        this.offset = offset
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    override fun onPrepare() {
        size.set(width, height)
    }

    override fun draw(canvas: Canvas, color: Int) {
        paint.color = color
        val w = size.width
        val h = size.height
        when (style) {
            LineStyle.longLine -> bar(canvas, 0f, w, h * 0.4f, h * 0.6f, false)
            LineStyle.longAndShortLine -> {
                bar(canvas, 0f, w, h * 0.15f, h * 0.35f, false)
                bar(canvas, w * 0.3f, w * 0.7f, h * 0.65f, h * 0.85f, false)
            }
            LineStyle.rect -> bar(canvas, 0f, w, 0f, h, false)
            LineStyle.doubleRect -> {
                bar(canvas, 0f, w, 0f, h / 3f, false)
                bar(canvas, 0f, w, h * 2f / 3f, h, false)
            }
            LineStyle.doubleRectFirstPunctuated -> {
                bar(canvas, 0f, w, 0f, h / 3f, true)
                bar(canvas, 0f, w, h * 2f / 3f, h, false)
            }
            LineStyle.doubleRectSecondPunctuated -> {
                bar(canvas, 0f, w, 0f, h / 3f, false)
                bar(canvas, 0f, w, h * 2f / 3f, h, true)
            }
        }
    }

    private fun bar(canvas: Canvas, left: Float, right: Float, top: Float, bottom: Float, dashed: Boolean) {
        if (!dashed) {
            paint.pathEffect = null
            paint.style = Paint.Style.FILL
            canvas.drawRect(left, top, right, bottom, paint)
        } else {
            // Dashes as long as the bar is high, with gaps of the same length.
            val thickness = bottom - top
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = thickness
            paint.pathEffect = DashPathEffect(floatArrayOf(thickness, thickness), 0f)
            val y = (top + bottom) / 2f
            canvas.drawLine(left, y, right, y, paint)
            paint.pathEffect = null
            paint.style = Paint.Style.FILL
        }
    }
}
