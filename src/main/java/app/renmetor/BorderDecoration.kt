/*
 * Draws up to four edge images as a frame around the canvas, each fitted centred into a strip
 * along its own edge. The relative insets become pixels by multiplying by the canvas width, and
 * each side's scale then shrinks that strip's depth. A null image skips its side. Each render
 * obtains pooled rectangles and releases them at the end, and one Paint is reused, so every render
 * resets its alpha.
 */
package app.renmetor

import android.graphics.Canvas
import android.graphics.Paint
import app.dimension.Size
import app.geometry.MultiRect
import options.PseudoRandom
import app.util.Alignment
import app.util.drawImage
import app.resources.ImageIds
import ly.img.android.pesdk.backend.decoder.ImageSource

class BorderDecoration(
  private val leftImage: ImageSource? = null,
  private val topImage: ImageSource? = null,
  private val rightImage: ImageSource? = null,
  private val bottomImage: ImageSource? = null,
  val leftScale: Float = 1f,
  val topScale: Float = 1f,
  val rightScale: Float = 1f,
  val bottomScale: Float = 1f
) : Decoration {

  companion object {

    /**
     * Four ready-made borders: the second has no left edge, the third draws only left and bottom,
     * and the rest reuse one image for top and right.
     */
    val presets = arrayOf(
        BorderDecoration(
            ImageSource.create(ImageIds.borderOneLeft),
            ImageSource.create(ImageIds.borderOneTopRight),
            ImageSource.create(ImageIds.borderOneTopRight),
            ImageSource.create(ImageIds.borderOneBottom),
            leftScale = 0.8f,
            topScale = 0.6f,
            rightScale = 0.6f,
            bottomScale = 0.8f
        ),
        BorderDecoration(
            topImage = ImageSource.create(ImageIds.borderTwoTopRight),
            rightImage = ImageSource.create(ImageIds.borderTwoTopRight),
            bottomImage = ImageSource.create(ImageIds.borderTwoBottom),
            topScale = 0.6f,
            rightScale = 0.6f,
            bottomScale = 0.6f
        ),
        BorderDecoration(
            leftImage = ImageSource.create(ImageIds.borderThreeLeft),
            bottomImage = ImageSource.create(ImageIds.borderThreeBottom),
            leftScale = 0.6f,
            bottomScale = 0.6f
        ),
        BorderDecoration(
            ImageSource.create(ImageIds.borderFourLeft),
            ImageSource.create(ImageIds.borderFourTopRight),
            ImageSource.create(ImageIds.borderFourTopRight),
            ImageSource.create(ImageIds.borderFourBottom),
            leftScale = 0.1f,
            topScale = 0.6f,
            rightScale = 0.6f,
            bottomScale = 0.6f
        )
    )
  }

  /**
   * Built on first use with no locking, then shared by every render of this instance.
   */
  private val paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint()
        .apply {
          isFilterBitmap = true
          isAntiAlias = true
        }
  }

  override fun render(
    canvas: Canvas,
    size: Size,
    relativeInsets: MultiRect,
    opacity: Int,
    pseudoRandom: PseudoRandom
  ) {
    // All four sides are multiplied by the width, not the height, so width 1000 with a relative
    // top of 0.05 gives a 50 px top inset.
    val insets = MultiRect.obtainCopy(relativeInsets).multiplyBy(size.width)
    val boundSizes = MultiRect.obtainWithBounds(
        0f, 0f,
        size.width, size.height
    )

    paint.alpha = opacity

    val frame = MultiRect.obtain()

    if (leftImage != null) {
      frame.copyFrom(boundSizes)
      // The left strip runs from the left edge to the scaled inset, so an inset of 100 with scale
      // 0.8 gives an 80 px strip. Images drawn later cover the corners where strips overlap.
      frame.setRightClamped(boundSizes.left + insets.left * leftScale)
      canvas.drawImage(leftImage, frame, paint, Alignment.CENTER)
    }

    if (topImage != null) {
      frame.copyFrom(boundSizes)
      frame.setBottomClamped(boundSizes.top + insets.top * topScale)
      canvas.drawImage(topImage, frame, paint, Alignment.CENTER)
    }

    if (rightImage != null) {
      frame.copyFrom(boundSizes)
      frame.setLeftClamped(boundSizes.right - insets.right * rightScale)
      canvas.drawImage(rightImage, frame, paint, Alignment.CENTER)
    }

    // arrange bottom frame
    if (bottomImage != null) {
      frame.copyFrom(boundSizes)
      frame.setTopClamped(boundSizes.bottom - insets.bottom * bottomScale)
      canvas.drawImage(bottomImage, frame, paint, Alignment.CENTER)
    }

    insets.releaseToPool()
    boundSizes.releaseToPool()
    frame.releaseToPool()
  }
}
