package text.attributes

import android.graphics.Paint
import app.audio.Font

/**
 * How a text block sets its words: the [font], the horizontal [alignment] of rows narrower than
 * the block and the row [spacing] (row height as a factor of the font's line height).
 */
class BlockAttributes @JvmOverloads constructor(
    var font: Font,
    align: Paint.Align = Paint.Align.CENTER
) {
    var alignment: Paint.Align = align
    var spacing: Float = 1f
}
