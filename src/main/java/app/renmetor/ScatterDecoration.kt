/*
 * Scatters randomly chosen particle images in the margin around the inset content area without
 * letting them overlap. Placement uses rejection sampling in a virtual 1000 by 1000 square. Each
 * accepted cell is then shrunk, scaled to canvas pixels and drawn with its own random alpha. Every
 * random value comes from the given pseudoRandom, so the order of calls fixes both the layout and
 * the image choice.
 */
package app.renmetor

import android.graphics.Canvas
import android.graphics.Paint
import app.dimension.Size
import app.geometry.MultiRect
import options.PseudoRandom
import app.util.Alignment
import app.util.drawImage
import ly.img.android.pesdk.backend.decoder.ImageSource
import kotlin.math.roundToInt

open class ScatterDecoration(
  private val images: List<ImageSource>,
  private val spacing: Float = 0.04f,
  private val count: Int = 50
) : Decoration {

  companion object

  val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint()
        .apply {
          isAntiAlias = true
          isFilterBitmap = true
        }
  }

  override fun render(
    canvas: Canvas,
    size: Size,
    relativeInsets: MultiRect,
    opacity: Int,
    pseudoRandom: PseudoRandom
  ) {
    if (images.isEmpty()) {
      throw RuntimeException("Images are empty!")
    }

    val size1000 = 1000f
    val boundary = MultiRect.obtainWithBounds(0f, 0f, size1000, size1000)
    // Vertical insets are multiplied by size.aspectRatio, unlike horizontal ones. The resulting
    // rectangle is the inner area that particles must stay out of.
    boundary.setTopClamped(boundary.top + (relativeInsets.top * size1000 * size.aspectRatio).roundToInt())
    boundary.setLeftClamped(boundary.left + (relativeInsets.left * size1000).roundToInt())
    boundary.setRightClamped(boundary.right - (relativeInsets.right * size1000).roundToInt())
    boundary.setBottomClamped(boundary.bottom - (relativeInsets.bottom * size1000 * size.aspectRatio).roundToInt())

    val particles = ArrayList<ObviLixParticle>()
    var attempt = 0
    var successfulInserts = 0

    // The loop stops at count placements or 1000 attempts, so crowded margins can yield fewer
    // particles. For example, spacing 0.04 gives marginX 40, x in 40..960 and cells 80 units wide.
    while (successfulInserts < count && attempt < 1000) {
      val marginX = (spacing * size1000).roundToInt()
      val x = pseudoRandom.nextInt(marginX..(size1000 - marginX).toInt())

      val marginY = (spacing * size1000 * size.aspectRatio).roundToInt()
      val y = pseudoRandom.nextInt(marginY..(size1000 - marginY).toInt())

      val frame = MultiRect.obtainWithBounds(
          (x - marginX).toFloat(),
          (y - marginY).toFloat(),
          (x + marginX).toFloat(),
          (y + marginY).toFloat()
      )

      if (!frame.intersect(boundary) && isPlacementFree(particles, frame)) {
        particles.add(ObviLixParticle(frame))
        ++successfulInserts
      } else {
        frame.releaseToPool()
      }

      ++attempt
    }

    paint.alpha = opacity

    canvas.save()

    particles.forEach { particle ->
      val image = pseudoRandom.nextItem(images)
      // A random value in 140..230 is scaled by opacity with integer division, so 200 at opacity
      // 128 gives 100.
      paint.alpha = pseudoRandom.nextInt(140..230) * opacity / 255

      val frame = particle.shrinkFrame()
          .multiplyXY(size.width / size1000, size.height / size1000)

      canvas.drawImage(image, frame, paint, Alignment.FIT)

      // recycle
      frame.releaseToPool()
    }

    canvas.restore()
    particles.forEach { it.frame.releaseToPool() }
    boundary.releaseToPool()
  }

  private fun isPlacementFree(particles: List<ObviLixParticle>, frame: MultiRect): Boolean {
    return particles.none { frame.intersect(it.frame) }
  }
}
