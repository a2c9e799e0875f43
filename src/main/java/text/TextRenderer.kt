package text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.dimension.Size
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import obvilix.BaseTextLayout
import obvilix.ParticleObviLixBase
import options.PseudoRandom
import text.result.TextResult

/**
 * Lays out a text design once per (design, text, seed) and draws it at any width: the background
 * decoration into the padding, then the blocks from top to bottom in the layer colour. Inverted, the
 * layout is cut out of an area filled with the colour.
 *
 * Not thread safe: prepare and draw from one thread (the layer's render task).
 */
class TextRenderer(private val stateHandler: StateHandler) {
    private var result: TextResult? = null
    private var seed = 0L
    private val decorationRandom = PseudoRandom()
    private val cutPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }

    /** Whether [prepare] ran; [aspectRatio] and [draw] need it. */
    val isPrepared: Boolean
        get() = result != null

    /** Width / height of the prepared layout. */
    val aspectRatio: Float
        get() = (result ?: throw IllegalStateException("prepare first")).aspectRatio

    /** The prepared layout. */
    val layout: TextResult?
        get() = result

    /** Whether the prepared design lets the layer resize itself to the text. */
    var isAutoResizeAllowed = true
        private set

    /**
     * Lays out [text] in [design] with the choices of [seed]: every option of the design is
     * re-seeded first, so the same seed gives the same layout.
     */
    fun prepare(design: BaseTextLayout, text: String, seed: Long) {
        design.setStateHandler(stateHandler)
        design.updateListeners(seed)
        this.seed = seed
        isAutoResizeAllowed = (design as? ParticleObviLixBase)?.isAutoResizeAllowed ?: true
        result = design.layoutText(text, LAYOUT_WIDTH)
    }

    /**
     * Draws the prepared layout into [canvas], scaled to [width] pixels; the height follows from
     * [aspectRatio].
     */
    fun draw(canvas: Canvas, width: Int, color: Int, inverted: Boolean) {
        val layout = result ?: throw IllegalStateException("prepare first")
        val scale = width / layout.width
        val height = layout.height * scale
        canvas.save()
        if (inverted) {
            canvas.drawColor(color)
            canvas.saveLayer(0f, 0f, width.toFloat(), height, cutPaint)
            drawContent(canvas, layout, scale, color)
            canvas.restore()
        } else {
            drawContent(canvas, layout, scale, color)
        }
        canvas.restore()
    }

    private fun drawContent(canvas: Canvas, layout: TextResult, scale: Float, color: Int) {
        canvas.save()
        canvas.scale(scale, scale)
        layout.background?.let { decoration ->
            // Decorations draw from their own random source, seeded like the layout.
            decorationRandom.update(seed)
            decoration.render(canvas, Size(layout.width, layout.height), layout.padding, 255, decorationRandom)
        }
        for ((i, block) in layout.blocks.withIndex()) {
            canvas.save()
            canvas.translate(layout.blockLeft(i), layout.blockTops[i])
            block.draw(canvas, color)
            canvas.restore()
        }
        canvas.restore()
    }

    companion object {
        /** The width designs are laid out at, in layout pixels. */
        const val LAYOUT_WIDTH = 1000f
    }
}
