package text.block

import android.graphics.Canvas
import app.dimension.Size

/**
 * One part of a text design layout (a line of words, a decoration, an image). [prepare] measures
 * it, giving [size] in layout pixels; the renderer stacks the blocks from top to bottom and calls
 * [draw] with the canvas moved to the block's top left corner.
 */
abstract class TextBlock(
    /** The width the block may take. */
    val width: Float
) {
    val size = Size(width, 0f)

    /**
     * A vertical shift as a fraction of the block height: the block is drawn that much lower
     * (negative: higher) and the blocks after it move by the same amount.
     */
    open var offset: Float = 0f

    var isPrepared = false
        private set

    /** Computes [size]; run again to measure anew. */
    fun prepare() {
        onPrepare()
        isPrepared = true
    }

    /** Same as [prepare]. */
    fun initialize() = prepare()

    protected abstract fun onPrepare()

    /**
     * Draws the block into (0, 0, size.width, size.height) of [canvas] in [color]. Parts that the
     * block cuts out of its own image are cleared, so the layer below shows through them.
     */
    abstract fun draw(canvas: Canvas, color: Int)
}
