package text.result

import app.geometry.MultiRect
import app.renmetor.Decoration
import text.block.TextBlock
import text.render.StringList

/**
 * A laid out text design: the blocks from top to bottom at layout width [width], the [padding]
 * around them and the [lineSpacing] between them (both fractions of the width) and the optional
 * [background] drawn into the padding.
 */
class TextResult(
    val text: String,
    val lines: ArrayList<StringList>,
    val padding: MultiRect,
    val lineSpacing: Float,
    val blocks: List<TextBlock>,
    val background: Decoration?,
    val width: Float
) {
    /** The top of each block, in layout pixels. */
    val blockTops: FloatArray

    /** The layout height in layout pixels. */
    val height: Float

    init {
        val tops = FloatArray(blocks.size)
        var y = padding.top * width
        val gap = lineSpacing * width
        for ((i, block) in blocks.withIndex()) {
            val shift = block.offset * block.size.height
            tops[i] = y + shift
            y += block.size.height + shift
            if (i < blocks.size - 1) y += gap
        }
        y += padding.bottom * width
        blockTops = tops
        height = y
    }

    /** Width / height of the layout; 1 for a layout without height. */
    val aspectRatio: Float
        get() = if (height <= 0f) 1f else width / height

    /** The left of a block: centred in the room between the left and right padding. */
    fun blockLeft(index: Int): Float {
        val left = padding.left * width
        val room = width - left - padding.right * width
        return left + (room - blocks[index].size.width) / 2f
    }
}
