package images

import android.graphics.Canvas
import android.graphics.Paint
import app.geometry.MultiRect
import app.util.Alignment
import app.util.drawImage
import app.util.setColorTint
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.block.TextBlock

/**
 * An image block of a text design, [width] × [height], the image fitted into it keeping its
 * aspect. With [tinted] the image takes the layer colour (its alpha kept).
 */
class ImageSourcePresets(
    width: Float,
    private val height: Float,
    val source: ImageSource,
    private val tinted: Boolean
) : TextBlock(width) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    override fun onPrepare() {
        size.set(width, height)
    }

    override fun draw(canvas: Canvas, color: Int) {
        if (tinted) paint.setColorTint(color) else paint.colorFilter = null
        val frame = MultiRect.obtainWithBounds(0f, 0f, size.width, size.height)
        canvas.drawImage(source, frame, paint, Alignment.CENTER)
        frame.releaseToPool()
    }

    companion object {
        /** The ornaments of the celebrate designs. */
        @JvmField
        val FIRST_IMAGE: ImageSource = ImageSource.create(R.drawable.text_design_image_first)
        @JvmField
        val SECOND_IMAGE: ImageSource = ImageSource.create(R.drawable.text_design_image_second)
        @JvmField
        val THIRD_IMAGE: ImageSource = ImageSource.create(R.drawable.text_design_image_third)
    }
}
