package text.line

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.text.TextPaint
import app.geometry.MultiRect
import app.util.Alignment
import app.util.drawImage
import app.util.setColorTint
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.render.StringList

/**
 * Text set on a row image (a badge, a bubble, a banderole) or bare. The words are joined with
 * spaces and split into rows at each '\n'. The rows fill the room left inside [insets] (pixels).
 *
 * - [isMasked]: the text is cut out of the image, which takes the layer colour; otherwise the
 *   image keeps [tintColor] and the text is drawn on it in the layer colour.
 * - [isWrappable]: the rows share one text size, set by the widest row; otherwise each row is
 *   sized to the full width on its own.
 * - [flag]: the image is mirrored left to right.
 */
class TextLineImpl private constructor(
    val words: StringList,
    width: Float,
    val attributes: BlockAttributes,
    private val image: ImageSource?,
    private val insets: MultiRect,
    private val capInsets: Rect?,
    /** With a positive count the text is sized as if the widest row held at least this many letters. */
    private val letterCount: Int,
    /** The gap between rows as a fraction of the width. */
    private val lineSpacing: Float,
    /** The row height as a factor of the font's line height. */
    private val lineHeightFactor: Float,
    private val tintColor: Int,
    /** Degrees the line is drawn turned by, around its centre. */
    private val rotation: Float,
    /** The least height of the line in pixels. */
    private val minimumHeight: Float,
    /** The block takes only the width its rows need (plus insets) instead of the full width. */
    private val fitWidth: Boolean,
    private val widthRatio: Float,
    /** The image is stretched over the block; otherwise it keeps its aspect, centred. */
    private val scaleImage: Boolean
) : TextBlock(width) {

    /** Image row line of the masked designs and the banderoles. */
    constructor(
        fontWords: StringList,
        maxWidth: Float,
        attributes: BlockAttributes,
        image: ImageSource?,
        relativeInsets: MultiRect,
        capInsets: Rect?,
        _letterCount: Int,
        lineSpacing: Float = 0f,
        lineHeightFactor: Float = 1f
    ) : this(
        fontWords, maxWidth, attributes, image, relativeInsets, capInsets, _letterCount, lineSpacing,
        lineHeightFactor, tintColor = -1, rotation = 0f, minimumHeight = 0f, fitWidth = false,
        widthRatio = 1f, scaleImage = true
    )

    /** Line of the bubble and multiline designs. */
    constructor(
        words: StringList,
        scale: Float,
        attributes: BlockAttributes,
        image: ImageSource?,
        insets: MultiRect,
        capInsets: Rect? = null,
        tintColor: Int,
        rotation: Float = 0f,
        heightRatio: Float = 0f,
        fitWidth: Boolean,
        widthRatio: Float = 1f,
        scaleImage: Boolean = false
    ) : this(
        words, scale, attributes, image, insets, capInsets, -1, 0f, 1f, tintColor, rotation,
        heightRatio, fitWidth, widthRatio, scaleImage
    )

    var flag: Boolean = false
    var isWrappable: Boolean = true
    var isMasked: Boolean = true

    private class Row(val text: String) {
        var textSize = 0f
        var width = 0f
        var x = 0f
        var baseline = 0f
    }

    private val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val cutPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    private val rows = ArrayList<Row>()

    override fun onPrepare() {
        rows.clear()
        paint.typeface = attributes.font.typeface
        val lines = words.joinToString(" ").split('\n')
        val blockWidth = width * widthRatio
        val contentWidth = (blockWidth - insets.left - insets.right).coerceAtLeast(0f)

        paint.textSize = REFERENCE
        val widths = lines.map { paint.measureText(it) }
        val letterWidth = if (letterCount > 0) paint.measureText("x".repeat(letterCount)) else 0f
        val commonReference = (widths.maxOrNull() ?: 0f).coerceAtLeast(letterWidth)

        var usedWidth = 0f
        for ((i, line) in lines.withIndex()) {
            val row = Row(line)
            val reference = if (isWrappable) commonReference else widths[i].coerceAtLeast(letterWidth)
            row.textSize = if (reference <= 0f) 0f else REFERENCE * contentWidth / reference
            row.width = if (reference <= 0f) 0f else widths[i] * row.textSize / REFERENCE
            usedWidth = maxOf(usedWidth, row.width)
            rows.add(row)
        }

        val finalWidth = if (fitWidth) usedWidth + insets.left + insets.right else blockWidth
        val innerWidth = finalWidth - insets.left - insets.right
        var y = insets.top
        val metrics = Paint.FontMetrics()
        val rowHeights = rows.map { row ->
            paint.textSize = row.textSize
            paint.getFontMetrics(metrics)
            (metrics.descent - metrics.ascent) * lineHeightFactor * attributes.spacing
        }
        val gap = lineSpacing * width
        val textHeight = rowHeights.sum() + gap * (rows.size - 1).coerceAtLeast(0)
        val height = maxOf(insets.top + textHeight + insets.bottom, minimumHeight)
        // Rows sit centred in the room between the insets when the least height makes it taller.
        y += ((height - insets.top - insets.bottom) - textHeight) / 2f
        for ((i, row) in rows.withIndex()) {
            paint.textSize = row.textSize
            paint.getFontMetrics(metrics)
            val rowHeight = rowHeights[i]
            val glyphHeight = metrics.descent - metrics.ascent
            row.baseline = y + (rowHeight - glyphHeight) / 2f - metrics.ascent
            row.x = insets.left + when (attributes.alignment) {
                Paint.Align.LEFT -> 0f
                Paint.Align.RIGHT -> innerWidth - row.width
                else -> (innerWidth - row.width) / 2f
            }
            y += rowHeight + gap
        }
        size.set(finalWidth, height)
    }

    override fun draw(canvas: Canvas, color: Int) {
        canvas.save()
        if (rotation != 0f) {
            canvas.rotate(rotation, size.width / 2f, size.height / 2f)
        }
        if (image != null) {
            if (isMasked) {
                // Image and cut text are composed on their own layer, so the cut clears only the image.
                canvas.saveLayer(0f, 0f, size.width, size.height, null)
                drawImage(canvas, color)
                drawRows(canvas, cutPaint, color)
                canvas.restore()
            } else {
                drawImage(canvas, tintColor)
                drawRows(canvas, paint, color)
            }
        } else {
            drawRows(canvas, paint, color)
        }
        canvas.restore()
    }

    private fun drawImage(canvas: Canvas, tint: Int) {
        val source = image ?: return
        imagePaint.setColorTint(tint)
        val frame = MultiRect.obtainWithBounds(0f, 0f, size.width, size.height)
        canvas.save()
        if (flag) canvas.scale(-1f, 1f, size.width / 2f, size.height / 2f)
        canvas.drawImage(
            source, frame, imagePaint,
            if (scaleImage) Alignment.FIT else Alignment.CENTER,
            usableCapInsets(source)
        )
        canvas.restore()
        frame.releaseToPool()
    }

    /** Cap insets that leave a stretchable middle inside the image, else none. */
    private fun usableCapInsets(source: ImageSource): Rect? {
        val caps = capInsets ?: return null
        val imageSize = source.size
        return if (caps.left + caps.right < imageSize.width && caps.top + caps.bottom < imageSize.height) caps else null
    }

    private fun drawRows(canvas: Canvas, rowPaint: TextPaint, color: Int) {
        rowPaint.typeface = attributes.font.typeface
        rowPaint.textAlign = Paint.Align.LEFT
        rowPaint.color = color
        for (row in rows) {
            if (row.textSize <= 0f || row.text.isEmpty()) continue
            rowPaint.textSize = row.textSize
            canvas.drawText(row.text, row.x, row.baseline, rowPaint)
        }
    }

    private companion object {
        const val REFERENCE = 100f
    }
}
